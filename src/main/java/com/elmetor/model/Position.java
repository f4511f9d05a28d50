/*
 * Snapshot of one location fix together with the device id and battery level, built by
 * PositionProvider for each location update. The Location constructor copies time, coordinates,
 * altitude, speed, bearing, accuracy and provider name from the fix, and takes the battery value
 * from the caller. The empty constructor leaves every field for the setters.
 */
package com.elmetor.model;

import android.location.Location;

public class Position {

    /**
     * 0 until setId is called; neither constructor assigns it.
     */
    private long id;
    private String deviceId;
    private long time;
    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    private double course;
    private double battery;
    private double accuracy;
    private String positionProvider;

    public Position() {
    }

    public Position(String deviceId, Location location, double battery) {
        this.deviceId = deviceId;
        // Location.getTime is milliseconds since the epoch in UTC.
        this.time = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        // Android reports speed in metres per second and bearing in degrees, both as float widened
        // to double here; a fix without speed or bearing yields 0.0.
        this.speed = location.getSpeed();
        this.course = location.getBearing();
        // Accuracy in metres as reported by Location; 0.0 when the fix carries none.
        this.accuracy = location.getAccuracy();
        this.positionProvider = location.getProvider();
        // PositionProvider passes a percentage here, for example 90.0 for level 45 on scale 50.
        this.battery = battery;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public double getBattery() {
        return battery;
    }

    public void setBattery(double battery) {
        this.battery = battery;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getpositionProvider() {
        return positionProvider;
    }

    public void setpositionProvider(String positionProvider) {
        this.positionProvider = positionProvider;
    }

    @Override
    public String toString() {
        // Prints every field, for logging.
        return "Position{id=" + id
                + ", deviceId=" + deviceId
                + ", time=" + time
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", altitude=" + altitude
                + ", speed=" + speed
                + ", course=" + course
                + ", battery=" + battery
                + ", accuracy=" + accuracy
                + ", positionProvider=" + positionProvider
                + "}";
    }
}
