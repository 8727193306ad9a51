/*
 * Holds a user's profile as Gson fills it from a server reply, matching JSON keys to these field
 * names, and lets the app edit the profile fields in place. The id, role, session key and status
 * have getters only, so they change only when a new reply is parsed. The full name, verified flag
 * and card details have setters only. Any key missing from the reply leaves its field null.
 */
package com.lanritro.model;

/**
 * A user as the server sends it; the signed-in user is stored in this form.
 */
public class UserModel {

    private String userId;
    private String userRole;
    private String sessionKey;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String phoneNo;
    private String phoneNoCode;
    private String photoUrl;
    private String status;
    /**
     * A primitive, so it reads false rather than null when the reply omits it.
     */
    private boolean verified;
    /**
     * A nested object that Gson builds from the reply's creditCardDetails key.
     */
    private CardDetailsModel creditCardDetails;

    public String getUserId() {
        return userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneNoCode() {
        return phoneNoCode;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }
}
