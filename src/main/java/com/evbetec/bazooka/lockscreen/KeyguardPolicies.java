/*
 * Answers whether the keyguard may be disabled: only when the current user has no secure lock, as
 * reported by a LockPatternUtils built once from the first context passed in and kept in a static
 * field.
 */
package com.evbetec.bazooka.lockscreen;

import android.content.Context;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;

public class KeyguardPolicies {

    private static LockPatternUtils sLockPatternUtils;
    
    private static LockPatternUtils getLockPatternUtils(Context context) {
        if (sLockPatternUtils == null) {
            sLockPatternUtils = new LockPatternUtils(context);
        }
        return sLockPatternUtils;
    }
    
    protected static boolean mustDisableKeyguard(Context context) {
       LockPatternUtils lpu = getLockPatternUtils(context);
    
       
    	return (!lpu.isSecure(UserHandle.myUserId())); 
       
    }

 
}
