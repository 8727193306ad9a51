package com.lanritro.model;

/**
 * The server's reply to a card saved with its details: its type and messages.
 */
public class AddCardAuthoResponseModel extends MessageModel {
}
