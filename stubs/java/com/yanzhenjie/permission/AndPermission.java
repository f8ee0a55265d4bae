// Stand-in for AndPermission 1.0.2 over the platform permission calls; when all are granted, send() hands the
// result straight to the target's onRequestPermissionsResult.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity, null);
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment.getActivity(), fragment);
    }

    private static boolean granted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = granted(grantResults);
        for (Method method : target.getClass().getDeclaredMethods()) {
            PermissionYes yes = method.getAnnotation(PermissionYes.class);
            PermissionNo no = method.getAnnotation(PermissionNo.class);
            if (granted ? yes != null && yes.value() == requestCode : no != null && no.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        if (granted(grantResults)) {
            listener.onSucceed(requestCode);
        } else {
            listener.onFailed(requestCode);
        }
    }

    public static class Request implements Rationale {
        private final Activity activity;
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            rationaleListener = listener;
            return this;
        }

        private String[] denied() {
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
            return denied.toArray(new String[0]);
        }

        public void send() {
            String[] denied = denied();
            if (denied.length == 0) {
                deliver();
                return;
            }
            for (String p : denied) {
                boolean show = fragment != null ? fragment.shouldShowRequestPermissionRationale(p)
                        : ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                if (show && rationaleListener != null) {
                    rationaleListener.showRequestPermissionRationale(requestCode, this);
                    return;
                }
            }
            resume();
        }

        @Override
        public void resume() {
            if (fragment != null) {
                fragment.requestPermissions(denied(), requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, denied(), requestCode);
            }
        }

        @Override
        public void cancel() {
            deliver();
        }

        /** Hands the current grant state to the target, as the platform's answer would. */
        private void deliver() {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            }
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, results);
            } else {
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        }
    }
}
