package com.lanritro.model;

/**
 * A server reply: its type ("SUCCESS", "ERROR", ...) and messages.
 */
public class MessageModel {

    private String type;
    private String[] messages;

    public String getType() {
        return type;
    }

    public String[] getMessages() {
        return messages;
    }
}
