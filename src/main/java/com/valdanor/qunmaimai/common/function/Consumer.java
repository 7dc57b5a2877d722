/*
 * A one-argument callback, used by Optionals for present values and list items.
 */
package com.valdanor.qunmaimai.common.function;

public interface Consumer<T> {

    void accept(T value);
}
