package com.syrira.syriraSDK.api;

/**
 * Receives the number of unseen loyalty notifications, e.g. for the host's badge.
 */
public interface NotificationCallback extends EventListener<Integer> {

    void notificationCount(int count);
}
