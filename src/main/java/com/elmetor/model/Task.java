/*
 * Holds one appointment task: when and where it takes place, whom to contact, and, once done, its
 * completion details. The twelve-argument constructor fills the appointment side and leaves id,
 * databaseId and every completion field at its default. The eight-argument constructor fills only
 * the completion side together with id and databaseId, and leaves the appointment fields 0 or
 * null. Every field has a plain getter and setter, and boolean fields are read through
 * get-prefixed getters such as getStatus and getIsSync.
 */
package com.elmetor.model;

public class Task {

    /**
     * Set only by the completion constructor, together with databaseId; the appointment
     * constructor leaves both at 0.
     */
    private int id;
    private int databaseId;
    private long appointmentTime;
    private double latitude;
    private double longitude;
    private String companyName;
    private String contactPerson;
    private String contactNumber;
    private String address;
    private String emailAddress;
    private String secondaryContactNumber;
    private int clientId;
    private int clientContactId;
    private String description;
    private long completedTime;
    private boolean status;
    private boolean isSync;
    private String comment;
    private boolean fruitful;
    /**
     * Stored as a double, but the completion constructor takes a long, so a value from that path
     * is always whole: 250 becomes 250.0.
     */
    private double amount;

    public Task() {
    }

    /**
     * The argument order differs from the field order, since emailAddress comes before address and
     * contactPerson; callers must follow this signature position by position.
     */
    public Task(long appointmentTime, double latitude, double longitude, String companyName, String emailAddress,
                String address, String contactPerson, String contactNumber, String secondaryContactNumber,
                int clientId, int clientContactId, String description) {
        this.appointmentTime = appointmentTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.companyName = companyName;
        this.emailAddress = emailAddress;
        this.address = address;
        this.contactPerson = contactPerson;
        this.contactNumber = contactNumber;
        this.secondaryContactNumber = secondaryContactNumber;
        this.clientId = clientId;
        this.clientContactId = clientContactId;
        this.description = description;
    }

    /**
     * Fields not named here stay 0, false or null: appointmentTime, both coordinates, the contact
     * strings, both client ids and description.
     */
    public Task(int id, long completedTime, boolean status, String comment, boolean fruitful, long amount,
                boolean isSync, int databaseId) {
        this.id = id;
        this.completedTime = completedTime;
        this.status = status;
        this.comment = comment;
        this.fruitful = fruitful;
        // The long argument widens to double.
        this.amount = amount;
        this.isSync = isSync;
        this.databaseId = databaseId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSecondaryContactNumber() {
        return secondaryContactNumber;
    }

    public void setSecondaryContactNumber(String secondaryContactNumber) {
        this.secondaryContactNumber = secondaryContactNumber;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getClientContactId() {
        return clientContactId;
    }

    public void setClientContactId(int clientContactId) {
        this.clientContactId = clientContactId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getFruitful() {
        return fruitful;
    }

    public void setFruitful(boolean fruitful) {
        this.fruitful = fruitful;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Prints a subset of the fields and leaves out coordinates, address, email, both phone
        // numbers, description and comment.
        return "Task{id=" + id
                + ", databaseId=" + databaseId
                + ", appointmentTime=" + appointmentTime
                + ", companyName=" + companyName
                + ", contactPerson=" + contactPerson
                + ", clientId=" + clientId
                + ", clientContactId=" + clientContactId
                + ", completedTime=" + completedTime
                + ", status=" + status
                + ", isSync=" + isSync
                + ", fruitful=" + fruitful
                + ", amount=" + amount
                + "}";
    }
}
