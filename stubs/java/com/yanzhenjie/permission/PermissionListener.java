// Stand-in for AndPermission 1.0.2's PermissionListener.
package com.yanzhenjie.permission;

public interface PermissionListener {
    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
