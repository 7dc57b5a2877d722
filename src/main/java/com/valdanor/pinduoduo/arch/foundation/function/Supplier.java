/*
 * Minimal value provider that Foundation uses to hand out its executor and Gson instances.
 */
package com.valdanor.pinduoduo.arch.foundation.function;

public interface Supplier<T> {

    T get();
}
