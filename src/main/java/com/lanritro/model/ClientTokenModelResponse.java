package com.lanritro.model;

/**
 * A payment client token from the server.
 */
public class ClientTokenModelResponse {
}
