// Stand-in for Airship's AirshipChannelListener interface, with only the members this app calls.
package com.urbanairship.channel;

public interface AirshipChannelListener {
    void onChannelCreated(String channelId);
}
