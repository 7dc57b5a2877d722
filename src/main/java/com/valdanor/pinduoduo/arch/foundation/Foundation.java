/*
 * Process-wide singleton that hands out shared resources and tools. These are a fixed pool of four
 * threads, Gson instances built from a GsonConfig, and a logger that writes errors under the
 * "Foundation" tag. Callers go through instance(), then resources() or tools().
 */
package com.valdanor.pinduoduo.arch.foundation;

import android.util.Log;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.GsonConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class Foundation {

    private static final Foundation INSTANCE = new Foundation();

    private final Resources resources = new Resources();
    private final Tools tools = new Tools();

    public static Foundation instance() {
        return INSTANCE;
    }

    public Resources resources() {
        return resources;
    }

    public Tools tools() {
        return tools;
    }

    public static final class Resources {

        /**
         * Four threads serve the whole process, and every executor supplier returns this same
         * pool, so all callers share its queue.
         */
        private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);

        public Supplier<ThreadPoolExecutor> executor() {
            return () -> executor;
        }

        public Supplier<Gson> gson(GsonConfig config) {
            // Each get() calls create() again on the config's builder. Every call therefore yields
            // a new Gson that reflects the builder's settings at that moment.
            return config.builder::create;
        }
    }

    public static final class Tools {

        private final Logger logger = new Logger();

        public Logger logger() {
            return logger;
        }
    }

    public static final class Logger {

        public void error(Throwable throwable, String message) {
            Log.e("Foundation", message, throwable);
        }
    }
}
