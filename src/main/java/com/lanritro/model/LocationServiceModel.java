package com.lanritro.model;

/**
 * The server's refusal of a place outside its service area; no message when it serves it.
 */
public class LocationServiceModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
