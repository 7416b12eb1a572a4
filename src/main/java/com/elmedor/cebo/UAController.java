/*
 * Wraps Airship channel tags, Message Center inbox calls, contact identification, push tokens and
 * custom events behind small methods that hold no state of their own, reading everything from the
 * UAirship and MessageCenter singletons. initLinker runs the native init method. refreshMessages
 * reports back through the static native callNativeCallbackById with the id its caller supplied.
 */
package com.elmedor.cebo;

import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;
import com.urbanairship.messagecenter.Inbox;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.messagecenter.User;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UAController extends NativeInvoker {

  private static final String TAG = "UAController";

  UAController(CEBOApplication app) {
    super(app);
  }

  /**
   * Empty strings are skipped and duplicates collapse in the set, so {"a", "", "a"} becomes {"a"};
   * the set is then handed to the channel's setTags as its tag set.
   */
  private void setTags(String[] tags) {
    Set<String> myTags = new HashSet<>();
    for (String tag : tags) {
      if (!tag.isEmpty()) {
        myTags.add(tag);
      }
    }

    UAirship.shared().getChannel().setTags(myTags);
  }

  private String[] getCurrentTags() {
    Set<String> tags = UAirship.shared().getChannel().getTags();
    return tags.toArray(new String[0]);
  }

  /**
   * The fetch is asynchronous: the method returns at once, and the callback id reaches native code
   * only when onFinished runs, whatever the newMessages flag is.
   */
  private void refreshMessages(final int callbackId) {
    Inbox inbox = MessageCenter.shared().getInbox();
    inbox.fetchMessages(new Inbox.FetchMessagesCallback() {
      public void onFinished(boolean newMessages) {
        callNativeCallbackById(callbackId);
      }
    });

  }

  private Message[] getMessages() {
    List<Message> messages = MessageCenter.shared().getInbox().getMessages();
    return messages.toArray(new Message[0]);
  }

  private int gotUnreadMessages() {
    Inbox inbox = MessageCenter.shared().getInbox();
    return inbox.getUnreadCount();
  }

  /**
   * The inbox API takes a set of ids, so the single id is wrapped in a one-element set.
   */
  private void markMessageAsRead(String messageId) {
    Set<String> messageIds = new HashSet<>();
    messageIds.add(messageId);
    MessageCenter.shared().getInbox().markMessagesRead(messageIds);
  }

  /**
   * As with marking read, the one id is wrapped in a set for the inbox call.
   */
  private void markMessageAsDeleted(String messageId) {
    Set<String> messageIds = new HashSet<>();
    messageIds.add(messageId);
    MessageCenter.shared().getInbox().deleteMessages(messageIds);
  }

  private User getUser() {
    return MessageCenter.shared().getInbox().getUser();
  }

  private void updateRegistration(String[] tags) {
    setTags(tags);
    UAirship.shared().getChannel().editTagGroups().apply();
  }

  /**
   * Does nothing when there is no push manager; otherwise it logs a null hash as an empty string
   * and passes the hash unchanged to identify.
   */
  public static void trackUrbanAirshipUserByHash(String hash) {
    if (UAirship.shared().getPushManager() == null) {
      return;
    }

    Logger.d(TAG, "trackUrbanAirshipUserByHash [" + (hash == null ? "" : hash) + "]");
    UAirship.shared().getContact().identify(hash);
  }

  /**
   * Returns the current push token, or an empty string when there is no push manager or no token
   * yet, so callers never receive null.
   */
  private String gcmToken() {
    String token = UAirship.shared().getPushManager() != null
        ? UAirship.shared().getPushManager().getPushToken() : "";
    return token != null ? token : "";
  }

  /**
   * Reads the same push token as gcmToken, with the same empty-string fallback.
   */
  private String admToken() {
    String token = UAirship.shared().getPushManager() != null
        ? UAirship.shared().getPushManager().getPushToken() : "";
    return token != null ? token : "";
  }

  /**
   * Records a custom event that carries only the given name, with no value or properties.
   */
  private void sendEvent(String name) {
    CustomEvent event = new CustomEvent.Builder(name).build();
    UAirship.shared().getAnalytics().addEvent(event);
  }

  @Override
  public void initLinker() {
    init();
  }

  private native void init();

  private static native void callNativeCallbackById(int callbackId);
}
