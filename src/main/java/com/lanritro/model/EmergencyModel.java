/*
 * Wraps the contact list. With no setter, the list stays null unless the private field is set
 * reflectively.
 */
package com.lanritro.model;

import java.util.List;

/**
 * The passenger's emergency contacts.
 */
public class EmergencyModel {

    private List<ContactModel> mContactModel;

    public List<ContactModel> getmContactModel() {
        return mContactModel;
    }
}
