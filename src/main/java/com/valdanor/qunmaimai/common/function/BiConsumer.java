/*
 * A callback taking a string key and an untyped value, passed down to share list holders.
 */
package com.valdanor.qunmaimai.common.function;

public interface BiConsumer {

    void accept(String key, Object value);
}
