package com.lanritro.delegate;

/**
 * Receives a contact confirmed in the emergency contact dialog.
 */
public interface ContactConfirmationInterface {
    void setContactDetails(String contactName, String contactNumber);
}
