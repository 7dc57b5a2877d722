/*
 * Maps an account id to that account's UserService; DataSdk supplies it as a lambda.
 */
package com.valdanor.qunmaimai.chat.datasdk.service;

public interface ISDKOpenPointService {

    UserService getUserService(String uniqueId);
}
