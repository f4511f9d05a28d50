/*
 * Pairs an integer event id with a time, plus its own id, which stays 0 until setId is called. The
 * two-argument constructor leaves id unset, and the empty one leaves all three fields at 0 for the
 * setters to fill. toString lists all three fields for logging.
 */
package com.elmetor.model;

public class Event {

    private long id;
    private int eventId;
    private long time;

    public Event() {
    }

    public Event(int eventId, long time) {
        this.eventId = eventId;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Event{id=" + id + ", eventId=" + eventId + ", time=" + time + "}";
    }
}
