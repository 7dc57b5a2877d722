/*
 * Helpers that act on values which may be null, either as a single conditional call or as a chain
 * of mappings ending in get or forEach.
 */
package com.valdanor.qunmaimai.common;

import com.valdanor.qunmaimai.common.function.Consumer;

import java.util.List;

public final class Optionals {

    public interface Function<T, R> {
        R apply(T value);
    }

    /**
     * The consumer runs only for a non-null value.
     */
    public static <T> void ifPresent(T value, Consumer<T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * A value that may be null, mapped step by step; a null stops the chain.
     */
    public static class Chain<T> {

        final T value;

        Chain(T value) {
            this.value = value;
        }

        /**
         * A List argument resolves to the overload below instead, giving a ListChain that can
         * iterate.
         */
        public static <T> Chain<T> of(T value) {
            return new Chain<>(value);
        }

        public static <E> ListChain<E> of(List<E> list) {
            return new ListChain<>(list);
        }

        /**
         * Once the value is null, later functions never run; a function that returns null also
         * stops the chain, so of(a).map(f).map(g).get() is null whenever a or f(a) is null.
         */
        public <R> Chain<R> map(Function<T, R> function) {
            return new Chain<>(value == null ? null : function.apply(value));
        }

        public T get() {
            return value;
        }
    }

    public static final class ListChain<E> extends Chain<List<E>> {

        ListChain(List<E> list) {
            super(list);
        }

        public void forEach(Consumer<E> consumer) {
            // A null list makes forEach do nothing; null items inside a list still reach the
            // consumer.
            if (value != null) {
                for (E item : value) {
                    consumer.accept(item);
                }
            }
        }
    }
}
