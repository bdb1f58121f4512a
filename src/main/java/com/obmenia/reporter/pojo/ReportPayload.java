/*
 * Carries one report's name, start and end times, and sent and received counts in public fields.
 * Every getter and setter is private, so outside code reads and writes these fields directly.
 */
package com.obmenia.reporter.pojo;

public final class ReportPayload {
    public String name;
    /**
     * Start and end times are stored as given, with no check that endTime is not before startTime.
     */
    public long startTime;
    public long endTime;
    /**
     * Sent and received are independent totals, and the class does not relate them to each other
     * or to the times.
     */
    public long sent;
    public long received;

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private String getName() {
        return this.name;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private void setName(String name) {
        this.name = name;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private long getStartTime() {
        return this.startTime;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private long getSent() {
        return this.sent;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private void setSent(long sent) {
        this.sent = sent;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private long getReceived() {
        return this.received;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private void setReceived(long received) {
        this.received = received;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private long getEndTime() {
        return this.endTime;
    }

    @SuppressWarnings({"AccessStaticViaInstance", "unused"})
    private void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
