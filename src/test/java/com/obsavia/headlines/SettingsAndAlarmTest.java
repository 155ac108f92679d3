/*
 * Drives StartActivity's source list and AlarmReceiver's broadcast under Robolectric, then checks
 * what they leave behind: the stored source, the scheduled alarm, the started activity and the
 * posted notifications. The alarm() helper clears the notification shade before each broadcast, so
 * a test that fires it twice sees each alarm's own notification in turn.
 */
package com.obsavia.headlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.obsavia.headlines.activities.Home;
import com.obsavia.headlines.activities.StartActivity;
import com.obsavia.headlines.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * StartActivity's choice of the default source and its alarm, and the notifications that the alarm
 * posts through AlarmReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAlarmTest {

    /**
     * Robolectric gives each test a fresh application, so shared preferences and system services
     * start empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Sends the alarm's broadcast and waits for the notification it posts, if any. */
    private Notification alarm() {
        // Without this, a notification from an earlier alarm would end the wait at once and be
        // returned again.
        notifications.cancelAll();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        Device.waitFor(() -> shadowOf(notifications).size() > 0);
        // When the wait ends with nothing posted, null is returned, which is what the permission
        // test expects.
        return shadowOf(notifications).size() == 0 ? null : shadowOf(notifications).getAllNotifications().get(0);
    }

    private static String text(Notification notification, String key) {
        // A missing extra gives null from getCharSequence, so this throws NullPointerException.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void choosingASourceStoresItSetsTheAlarmAndReturnsHome() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        ListView sources = start.findViewById(R.id.sources);
        // The click position is the index of "cnn" in R.array.news_ids, so it is correct only
        // while the list rows follow that array's order.
        int position = Arrays.asList(start.getResources().getStringArray(R.array.news_ids)).indexOf("cnn");
        sources.performItemClick(sources.getAdapter().getView(position, null, sources), position, position);

        assertEquals("cnn", app.getSharedPreferences("News Headlines", 0).getString("default_news", null));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The scheduled alarm's PendingIntent is unwrapped to its saved Intent to check that it
        // targets AlarmReceiver.
        Intent broadcast = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(Home.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void alarmsAlternateWeatherAndTheDefaultSourcesHeadlines() {
        Device.grantPermissions();
        Device.setLocation(52.52, 13.40);
        app.getSharedPreferences("News Headlines", 0).edit().putString("default_news", "cnn").apply();

        // The first alarm shows weather and the next shows headlines from the stored default
        // source.
        Notification weather = alarm();
        assertEquals("6 °C in Berlin", text(weather, Notification.EXTRA_TITLE));
        assertEquals("LIGHT RAIN", text(weather, Notification.EXTRA_TEXT));
        Notification headlines = alarm();
        assertEquals("Top Headlines", text(headlines, Notification.EXTRA_TITLE));
        assertEquals("\u2022 Senate passes infrastructure bill\n", text(headlines, Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutLocationPermissionWeatherIsTriedAgainNextTime() {
        Device.setLocation(52.52, 13.40);
        assertNull(alarm());
        // The flag is read with a default of true, so an absent flag also passes; it stays true
        // after the failed attempt and turns false once weather is shown.
        assertTrue(app.getSharedPreferences("News Headlines", 0).getBoolean("notification", true));

        Device.grantPermissions();
        assertEquals("6 °C in Berlin", text(alarm(), Notification.EXTRA_TITLE));
        assertFalse(app.getSharedPreferences("News Headlines", 0).getBoolean("notification", true));
    }
}
