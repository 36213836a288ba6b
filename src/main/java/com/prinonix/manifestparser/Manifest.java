/*
 * Launcher permission name constants, grouped in the nested class permission and used as
 * Manifest.permission.READ_SETTINGS and so on. They cover installing, preloading, uninstalling
 * shortcuts and reading or writing settings.
 */
package com.prinonix.manifestparser;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_SHORTCUT="com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE="com.android.launcher.permission.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS="com.android.launcher.permission.READ_SETTINGS";
        public static final String UNINSTALL_SHORTCUT="com.android.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS="com.android.launcher.permission.WRITE_SETTINGS";
    }
}
