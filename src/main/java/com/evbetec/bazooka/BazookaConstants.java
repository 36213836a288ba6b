package com.evbetec.bazooka;

/**
 * Any build-wide static configuration variables should go here.
 *
 */
public final class BazookaConstants {    
    /**
     * Compile-time constants, so the compiler inlines them and can drop branches on false.
     */
    public static final boolean FOR_SYSTEM_IMAGE = false;
    public static final boolean DEBUG = true;
}
