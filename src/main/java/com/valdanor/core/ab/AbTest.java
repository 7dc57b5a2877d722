/*
 * Singleton flag lookup whose one flag, the new privacy switch, always returns the default the
 * caller passes in.
 */
package com.valdanor.core.ab;

public final class AbTest {

    private static final AbTest INSTANCE = new AbTest();

    public static AbTest instance() {
        return INSTANCE;
    }

    /**
     * No experiment source is in this code, so the flag is the caller's default.
     */
    public boolean isNewPrivacyEnabled(boolean defaultValue) {
        return defaultValue;
    }
}
