package com.evbetec.bazooka.lockscreen;

import com.android.internal.widget.ILockSettings;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Stands in the device's lock_settings service, which LockPatternUtils asks for the user's
 * credential type and Robolectric lacks: no credential unless a test sets one.
 */
public final class LockSettings {
    public static final int NONE = -1;
    public static final int PIN = 3;

    private LockSettings() {
    }

    public static void install(final int credentialType) {
        ILockSettings service = (ILockSettings) Proxy.newProxyInstance(
                ILockSettings.class.getClassLoader(), new Class<?>[] { ILockSettings.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getCredentialType")) {
                        return credentialType;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false
                            : type == int.class ? (Object) 0
                            : type == long.class ? (Object) 0L : null;
                });
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, service);
        // KeyguardPolicies keeps the first LockPatternUtils it made.
        ReflectionHelpers.setStaticField(KeyguardPolicies.class, "sLockPatternUtils", null);
    }
}
