// Stand-in for AndPermission 1.0.2's RationaleListener.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
