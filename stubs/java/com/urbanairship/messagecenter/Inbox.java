// Stand-in for Airship's Inbox class, with only the members this app calls. Messages come in
// through addMessage, from pushes carrying a message-center id.
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inbox {
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final Set<String> deletedIds = new HashSet<>();
    private final User user = new User();

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    /**
     * There is no Airship server here, so a fetch finds nothing new; the callback runs on the
     * main Looper.
     */
    public void fetchMessages(FetchMessagesCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(false));
    }

    /**
     * Newest first. A message already known, or deleted, is not added again.
     */
    public synchronized void addMessage(Message message) {
        String id = message.getMessageId();
        if (!messages.containsKey(id) && !deletedIds.contains(id)) {
            messages.put(id, message);
        }
    }

    public synchronized List<Message> getMessages() {
        List<Message> list = new ArrayList<>(messages.values());
        Collections.reverse(list);
        return list;
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (Message message : messages.values()) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markMessagesRead(Set<String> messageIds) {
        for (String id : messageIds) {
            Message message = messages.get(id);
            if (message != null) {
                message.markRead();
            }
        }
    }

    public synchronized void deleteMessages(Set<String> messageIds) {
        for (String id : messageIds) {
            if (messages.remove(id) != null) {
                deletedIds.add(id);
            }
        }
    }

    public User getUser() {
        return user;
    }
}
