/*
 * The decoded envelope of an API reply that ApiClient fills: the success flag and the typed
 * result.
 */
package com.valdanor.qunmaimai.network;

public class BaseResponse {

    public boolean success;
    public Object result;
}
