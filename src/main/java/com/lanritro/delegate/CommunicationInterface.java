package com.lanritro.delegate;

/**
 * Receives the action of a dialog's button.
 */
public interface CommunicationInterface {
    void setCommunication(String message);
}
