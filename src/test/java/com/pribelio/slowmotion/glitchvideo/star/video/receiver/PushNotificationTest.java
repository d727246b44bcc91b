/*
 * Sends push broadcasts with the receive action to the app's own package and checks how the app
 * reacts. A message with a title and text posts notification 10 with three actions, and each
 * action leads to a service that cancels it. A broadcast without a message posts nothing. An
 * in-app message payload is held until InAppMessenger.checkForIam shows it as a dialog whose link
 * opens AAStoreActivity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.InAppMessenger;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * setPackage keeps the broadcast inside this app. Idling runs the receiver before the
     * notification is read, and the method returns null if nothing was posted under id 10.
     */
    private Notification push(Application app, ShadowNotificationManager notifications) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        intent.putExtra("notification_type", "open_app_screen");
        intent.putExtra("notification_title", "New effects");
        intent.putExtra("mp_message", "Try the VHS pack");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(10);
    }

    @Test
    public void pushIsShownAndEachActionServiceDismissesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

        // The push is sent again on every pass, because the previous pass's service removed the
        // notification; the loop index picks which action is tested.
        for (int action = 0; action < 3; action++) {
            Notification shown = push(app, notifications);
            assertNotNull(shown);
            assertEquals("New effects", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Try the VHS pack", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(3, shown.actions.length);

            // The action's PendingIntent is read back as its saved intent, whose component names
            // the service that handles the action.
            Intent started = shadowOf(shown.actions[action].actionIntent).getSavedIntent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Starts the service by hand with flags 0 and start id 1, so its onStartCommand runs
            // at once.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            assertNull(notifications.getNotification(10));
        }
    }

    @Test
    public void pushWithoutMessageShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // This broadcast has a title but no message and no type, so no notification may appear.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("notification_title", "Empty"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void offerPushShowsAtTheNextOfferCheckAndItsButtonOpensTheStore() throws Exception {
        // Clears the messenger singleton, so the pushed message is stored in a fresh instance and
        // not mixed with messages from other tests.
        Field messenger = InAppMessenger.class.getDeclaredField("instance");
        messenger.setAccessible(true);
        messenger.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("iam_type", "2").putExtra("iam_target", "store").putExtra("iam_validity", "3")
                .putExtra("iam_title", "New theme pack"));
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The offer is not shown when the broadcast arrives; it appears only when an activity
        // checks for pending messages.
        InAppMessenger.getInstance().checkForIam(activity);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("New theme pack", ((TextView) offer.findViewById(R.id.new_entry_title)).getText().toString());

        // The deep-link button must start AAStoreActivity from the same activity.
        offer.findViewById(R.id.iam_deep_link).performClick();
        assertEquals(AAStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
