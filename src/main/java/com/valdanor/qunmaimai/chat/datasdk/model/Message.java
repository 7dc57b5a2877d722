/*
 * Holds only the sender id of a stored message, as MessageService reads it from the message table.
 */
package com.valdanor.qunmaimai.chat.datasdk.model;

public class Message {

    private final String fromUniqueId;

    public Message(String fromUniqueId) {
        this.fromUniqueId = fromUniqueId;
    }

    public String getFromUniqueId() {
        return fromUniqueId;
    }
}
