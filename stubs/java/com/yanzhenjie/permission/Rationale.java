// Stand-in for AndPermission 1.0.2's Rationale: go on with the request, or give it up.
package com.yanzhenjie.permission;

public interface Rationale {
    void resume();

    void cancel();
}
