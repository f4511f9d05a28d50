/*
 * Mutable holder for one client contact: an id, a person's name, two phone numbers and an email.
 * The only constructor takes no arguments and every field is set through setters, so each one is 0
 * or null until set. toString gives the person's name, or an empty string when it is null, and
 * that is what an adapter drawing toString, such as ArrayAdapter, shows for each row.
 */
package com.elmetor.model;

public class ClientContact {

    private int clientContactId;
    private String contactPerson;
    private String contactNumber;
    private String secContactNumber;
    private String emailId;

    public int getClientContactId() {
        return clientContactId;
    }

    public void setClientContactId(int clientContactId) {
        this.clientContactId = clientContactId;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getSecContactNumber() {
        return secContactNumber;
    }

    public void setSecContactNumber(String secContactNumber) {
        this.secContactNumber = secContactNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    @Override
    public String toString() {
        return contactPerson != null ? contactPerson : "";
    }
}
