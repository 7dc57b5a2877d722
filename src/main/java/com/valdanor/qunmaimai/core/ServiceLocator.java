/*
 * A process-wide registry holding one instance per class key. Registering a class again replaces
 * the old instance; get returns null for a class never registered.
 */
package com.valdanor.qunmaimai.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
