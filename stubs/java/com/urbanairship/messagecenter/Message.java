// Stand-in for Airship's Message class, with only the members this app calls.
package com.urbanairship.messagecenter;

public class Message {
    private final String messageId;
    private final String title;
    private volatile boolean read;

    public Message(String messageId, String title) {
        this.messageId = messageId;
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    void markRead() {
        read = true;
    }
}
