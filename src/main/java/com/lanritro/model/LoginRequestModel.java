/*
 * Collects phone number and code, password, first and last name, email and photo address as
 * strings, through setters only. Fields whose setters are not called stay null. One instance can
 * therefore carry only the fields a given call needs.
 */
package com.lanritro.model;

/**
 * A login or profile update.
 */
public class LoginRequestModel {

    private String phoneNo;
    private String phoneNoCode;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String photoUrl;

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
