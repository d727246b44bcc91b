/*
 * Reads the push fields once, in the constructor, into immutable values. A missing field takes a
 * default, so the getters never fail.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre;

import android.content.Context;
import android.os.Bundle;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Reads a push message's extras: notification_type, notification_title, mp_message (the text)
 * and screen_name (the screen an "open_app_screen" notice opens).
 */
public class PushNotificationParser {

    public static class NotificationData {
        private final String type;
        private final String title;
        private final String message;
        private final String screenName;

        public NotificationData(Context context, Bundle extras) {
            // With null extras every field falls to its default: type "", message "", title the
            // app name, screen name null.
            Bundle bundle = extras != null ? extras : new Bundle();
            type = bundle.getString("notification_type", "");
            String pushTitle = bundle.getString("notification_title");
            // A missing or empty title uses the app_name string; the context is needed only for
            // this.
            title = pushTitle == null || pushTitle.isEmpty() ? context.getString(R.string.app_name) : pushTitle;
            message = bundle.getString("mp_message", "");
            // Unlike type and message, this has no default and may be null.
            screenName = bundle.getString("screen_name");
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getScreenName() {
            return screenName;
        }

        /** A push with no text shows nothing. */
        public boolean isValid() {
            // message is never null, because getString with a default returns "" when the key is
            // absent.
            return !message.isEmpty();
        }
    }
}
