package com.quavano.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission constant for this package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavano.ui.permission.C2D_MESSAGE";
    }
}
