package com.quavano.ui.util;

/**
 * Contains all "broadcast"/event keys
 */
public class Broadcasts {

    public static final String IDLE_TIMEOUT = "idle timeout";

}
