package com.elmedor.cebo.util;

/**
 * One stored local notification. id is Utils' notificationNumber counter, scheduleDate the first
 * firing time in epoch ms, and delay the repeat interval in ms (0 fires once).
 */
public class LocalNotification {
    private final String title;
    private final String text;
    private final String[] data;
    private final int tag;
    private final int id;
    private final long scheduleDate;
    private final long delay;

    public LocalNotification(String title, String text, String[] data, int tag, int id, long scheduleDate, long delay) {
        this.title = title;
        this.text = text;
        this.data = data;
        this.tag = tag;
        this.id = id;
        this.scheduleDate = scheduleDate;
        this.delay = delay;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String[] getData() {
        return data;
    }

    public int getTag() {
        return tag;
    }

    public int getId() {
        return id;
    }

    public long getScheduleDate() {
        return scheduleDate;
    }

    public long getDelay() {
        return delay;
    }
}
