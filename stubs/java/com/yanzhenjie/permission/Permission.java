// Stand-in for AndPermission (not served here): the permission groups the app asks for.
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    private Permission() {
    }

    public static final class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        /**
         * This group holds only READ_PHONE_STATE, while AndPermission's PHONE group also holds the
         * call-related permissions.
         */
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
