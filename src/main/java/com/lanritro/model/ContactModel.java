/*
 * Holds a contact's name and number as given, plus a selection flag that can be toggled through
 * isSelected and setIsSelected.
 */
package com.lanritro.model;

/**
 * A contact: its name, number and whether it is picked.
 */
public class ContactModel {

    private String contactName;
    private String contactNumber;
    /**
     * Starts false until setIsSelected is called, so a freshly filled contact counts as not
     * picked.
     */
    private boolean isSelected;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
