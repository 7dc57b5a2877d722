/*
 * Holds a mutable GsonBuilder that callers configure before passing the config to Foundation's
 * gson supplier.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import com.google.gson.GsonBuilder;

public final class GsonConfig {

    public final GsonBuilder builder = new GsonBuilder();

    public static GsonConfig create() {
        return new GsonConfig();
    }
}
