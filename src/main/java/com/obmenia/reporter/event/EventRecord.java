/*
 * Holds one event as an index, name, value, time, tag and an enabled flag. Only the public
 * no-argument constructor can be called from outside, and it leaves every field at its default.
 * The full constructor and all accessors are private, so only code inside this class can read or
 * set the fields.
 */
package com.obmenia.reporter.event;

/**
 * Model  event record
 */
public final class EventRecord {
    private int index;
    private String name;
    private String value;
    private long time;
    private String tag;
    /**
     * Starts false, so a record from the public constructor is disabled until code inside the
     * class sets the flag.
     */
    private boolean enabled = false;

    public EventRecord() {}

    /**
     * Private, so a fully populated record can only be built from inside this class.
     */
    private EventRecord(int index, String name, String value, long time, String tag, boolean enabled) {
        this.index = index;
        this.name = name;
        this.value = value;
        this.time = time;
        this.tag = tag;
        this.enabled = enabled;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    private long getTime() {
        return time;
    }

    private void setTime(long time) {
        this.time = time;
    }

    private String getTag() {
        return tag;
    }

    private void setTag(String tag) {
        this.tag = tag;
    }
}
