/*
 * Receives the outcome of a user lookup: a loaded list or an error text.
 */
package com.valdanor.qunmaimai.chat.datasdk.base;

public interface DataCallback {

    void onUserListLoaded(Object result);

    void onUserListError(String error, Object result);
}
