/*
 * Robolectric tests of a push message turning into a notification. setUp registers a home launcher
 * that resolves both the HOME intent and the badge-count broadcast. receive adds the body under
 * "titol", delivers the message to a newly created service and returns the first posted
 * notification. The tests then check its title, text, channel, tap target, the default title and
 * the badge broadcast.
 */
package com.sylavik.montesquiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // A home launcher that takes badge counts, as the phone's would
    @Before
    public void setUp() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "home.launcher";
        launcher.activityInfo.name = "home.launcher.Home";
        // Robolectric's package manager resolves no intent unless told to, so both intents are
        // registered explicitly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    private Notification receive(RemoteMessage.Builder message) {
        // addData returns the builder, so "titol" joins whatever data the test already set before
        // build.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.addData("titol", "Dijous hi ha ple municipal").build());
        // Robolectric resets the application for each test, so get(0) is the notification this
        // message posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void aMessageIsNotifiedAndOpensTheComunicats() {
        Notification notification = receive(new RemoteMessage.Builder("town@fcm").addData("title", "Ple"));
        assertEquals("Ple", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dijous hi ha ple municipal", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The intent saved in the PendingIntent shows that tapping the notification opens the
        // message list.
        assertEquals(AndroidXMLParsingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // One message gives badge_count 1; the 0 default would show if the extra were missing.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void aMessageWithoutTitleGetsTheDefaultOne() {
        Notification notification = receive(new RemoteMessage.Builder("town@fcm"));
        // With no "title" in the data the notification falls back to the fixed town title.
        assertEquals("AJUNTAMENT DEL MUNICIPI", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
