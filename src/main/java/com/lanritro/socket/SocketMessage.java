package com.lanritro.socket;

/**
 * One message for the live-trip socket: fields joined by backticks, sent as they are.
 */
public class SocketMessage {

    private String message;

    public SocketMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
