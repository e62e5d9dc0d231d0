package com.zalvabex.ioslockscreen;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, scoped under this package's own name.
         */
        public static final String C2D_MESSAGE = "com.zalvabex.ioslockscreen.permission.C2D_MESSAGE";
        /**
         * Signature permission that a sender must hold to reach the app's runtime receivers
         * before Android 13, where they cannot be registered as not exported.
         */
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED = "com.zalvabex.ioslockscreen.permission.DYNAMIC_RECEIVER_NOT_EXPORTED";
    }
}
