package com.zalvabex.ioslockscreen;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, scoped under this package's own name.
         */
        public static final String C2D_MESSAGE = "com.zalvabex.ioslockscreen.permission.C2D_MESSAGE";
    }
}
