package com.taldatra.event;

/**
 * An event handed to java.util.Observer objects: a name and an optional payload. Observers across
 * the app read the name as name, type, eventName or event, and the payload as data, value or body;
 * every one of those fields holds the same value.
 */
public class EventMessage {

    public final String name;
    public final String type;
    public final String eventName;
    public final String event;

    public final Object data;
    public final Object value;
    public final Object body;

    public EventMessage(String name, Object data) {
        this.name = name;
        this.type = name;
        this.eventName = name;
        this.event = name;
        this.data = data;
        this.value = data;
        this.body = data;
    }

    @Override
    public String toString() {
        return "EventMessage{" + name + ", " + data + "}";
    }
}
