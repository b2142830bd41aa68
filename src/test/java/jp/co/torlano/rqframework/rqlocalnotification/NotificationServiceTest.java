/*
 * Tests local notifications by driving NotificationServiceImpl against the activity's own
 * AlarmManager and NotificationManager under Robolectric, then reading their shadows. Each test
 * gets a new activity and service from startGame; scheduling is checked both through the service's
 * stored entries (getSchedule) and through the shadow's scheduled alarms. Showing a notification
 * needs an alarm to be fired and the main looper idled, so that the broadcast reaches Receiver
 * before any assertion runs. Some tests write straight into the "rqlocalnotification" preferences
 * to plant a key that is not an id.
 */
package jp.co.torlano.rqframework.rqlocalnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.SdkTestSupport;

import jp.co.torlano.rqframework.rqlocalnotification.service.impl.NotificationServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications as the game drives them through NotificationServiceImpl. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Fixed once per class load as one hour (3,600,000 ms) ahead, so it stays in the future for
     * every test; reloadScheduleSetsPastTimesAtZero relies on this to keep LATER while the past
     * time 1000L becomes 0.
     */
    private static final long LATER = System.currentTimeMillis() + 3_600_000L;

    private Activity game;
    private NotificationServiceImpl service;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void startGame() {
        // The shadows below come from this same activity's system services, so they see exactly
        // what the service registered through it.
        game = SdkTestSupport.startGame();
        service = new NotificationServiceImpl(game);
        alarms = shadowOf(game.getSystemService(AlarmManager.class));
        shown = shadowOf(game.getSystemService(NotificationManager.class));
    }

    /** Fires the alarm as the system does: its broadcast goes to the manifest's Receiver. */
    private void fire() {
        // Takes the earliest scheduled alarm, so a test that needs a particular id to fire
        // schedules it first or at the lower time; idling the main looper lets the queued
        // broadcast reach Receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createChannelWithAndWithoutGroup() {
        // The first channel has a named group and a description; the second has an empty group
        // name and a null description.
        service.createChannel("news", "News", "g1", "Group", NotificationManager.IMPORTANCE_HIGH, "daily");
        service.createChannel("plain", "Plain", "g2", "", NotificationManager.IMPORTANCE_LOW, null);

        NotificationManager nm = game.getSystemService(NotificationManager.class);
        NotificationChannel news = nm.getNotificationChannel("news");
        assertEquals("News", news.getName());
        assertEquals("daily", news.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, news.getImportance());
        assertEquals("g1", news.getGroup());
        // The group is read from the shadow, which keeps created groups by id; g2 gives null there
        // because it was never created.
        assertEquals("Group", shown.getNotificationChannelGroup("g1").getName());
        // a group without a name is not created and the channel stays ungrouped
        assertNull(nm.getNotificationChannel("plain").getGroup());
        assertNull(shown.getNotificationChannelGroup("g2"));
    }

    @Test
    public void setScheduleStoresAndSetsExactAlarmForReceiver() throws Exception {
        // The second schedule is one millisecond later (LATER + 1), so the alarm peeked below is
        // the one for id 7.
        service.setSchedule(7, "Title", "Body", LATER, "icon_link", "news", null);
        service.setSchedule(8, "Other", "Text", LATER + 1, null, "news", "g1");

        jp.co.torlano.rqframework.rqlocalnotification.dto.Notification stored = service.getSchedule(7);
        assertEquals("Title", stored.getTitle());
        assertEquals("Body", stored.getBody());
        assertEquals(LATER, stored.getTime());
        assertEquals("icon_link", stored.getSmallIconName());
        assertEquals("news", stored.getChannelId());
        assertNull(stored.getChannelGroupId());
        // Both ids are stored; an id never scheduled gives null rather than an empty entry.
        assertEquals(2, service.getSchedule().size());
        assertNull(service.getSchedule(9));

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(LATER, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The alarm's PendingIntent keeps the intent it wraps, which shows its target class, its
        // action and the id it carries as an extra.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(NotificationServiceImpl.ACTION, sent.getAction());
        assertEquals(7, sent.getIntExtra("id", -1));
        assertTrue(shadowOf(alarm.operation).isBroadcast());

        // scheduling an id again replaces its alarm
        service.setSchedule(7, "Title", "Body", LATER + 5, null, "news", null);
        // Still two alarms after id 7 is rescheduled at LATER + 5, so the new alarm takes the old
        // one's place instead of being added beside it.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelScheduleByIdAndAll() throws Exception {
        service.setSchedule(1, "a", "b", LATER, null, "news", null);
        service.setSchedule(2, "a", "b", LATER, null, "news", null);
        service.setSchedule(3, "a", "b", LATER, null, "news", null);

        service.cancelSchedule(2);
        assertNull(service.getSchedule(2));
        assertEquals(2, service.getSchedule().size());
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The request code of each remaining alarm must differ from 2, which checks that the
        // request code carries the notification id.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).getRequestCode() != 2);
        }

        // a key that is not an id is skipped, yet cleared with the rest
        game.getSharedPreferences("rqlocalnotification", 0).edit().putString("junk", "{}").commit();
        // The "junk" key written just above is not an id; the whole preferences store is still
        // expected to be empty afterwards.
        service.cancelSchedule();
        assertTrue(service.getSchedule().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(game.getSharedPreferences("rqlocalnotification", 0).getAll().isEmpty());
    }

    @Test
    public void reloadScheduleSetsPastTimesAtZero() throws Exception {
        // 1000L is one second after the epoch, so this entry is already in the past when reloaded.
        service.setSchedule(1, "past", "b", 1000L, null, "news", null);
        service.setSchedule(2, "future", "b", LATER, null, "news", null);
        // as after a reboot: alarms are gone, the stored entries remain; a broken entry is skipped
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            game.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        game.getSharedPreferences("rqlocalnotification", 0).edit().putString("junk", "{}").commit();

        service.reloadSchedule();
        // Two alarms, so the junk key adds none; the earliest has trigger 0 and request code 1, so
        // the past time 1000L was set to 0, also in the stored entry.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(0L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
        assertEquals(0L, service.getSchedule(1).getTime());
        assertEquals(LATER, service.getSchedule(2).getTime());
    }

    @Test
    public void firedAlarmShowsNotificationOnItsChannelAndRemovesEntry() throws Exception {
        service.createChannel("news", "News", null, null, NotificationManager.IMPORTANCE_HIGH, null);
        service.setSchedule(5, "Title", "Body", LATER, "icon_link", "news", null);

        fire();
        assertEquals(1, shown.size());
        Notification n = shown.getNotification(5);
        assertEquals("news", n.getChannelId());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_link, n.getSmallIcon().getResId());
        // Once shown, the entry is gone from the store, so the same alarm cannot show it twice.
        assertNull(service.getSchedule(5));

        service.cancelNotification();
        assertEquals(0, shown.size());
    }

    @Test
    public void smallIconFallsBackToAppIconAndBadgeOnlyTitleDrawsBody() throws Exception {
        service.createChannel("news", "News", null, null, NotificationManager.IMPORTANCE_HIGH, null);

        service.setSchedule(1, "Title", "Body", LATER, "no_such_drawable", "news", null);
        fire();
        // A drawable name the app does not have falls back to the app_icon resource.
        assertEquals(R.drawable.app_icon, shown.getNotification(1).getSmallIcon().getResId());

        // a second id is shown beside the first, not in its place
        service.setSchedule(2, NotificationServiceImpl.ONLYSHOWBADGE_TAG, "12", LATER, "icon_link", "news", null);
        fire();
        assertEquals(2, shown.size());
        // A badge-only title turns the small icon into a bitmap and keeps the body "12" as the
        // text; two are shown because the ids differ.
        assertEquals(Icon.TYPE_BITMAP, shown.getNotification(2).getSmallIcon().getType());
        assertEquals("12", shown.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void missingChannelOrIdShowsNothing() throws Exception {
        service.createChannel("news", "News", null, null, NotificationManager.IMPORTANCE_HIGH, null);
        service.setSchedule(4, "Title", "Body", LATER, null, "unknown", null);
        // The channel "unknown" was never created, so nothing is shown, yet the entry is still
        // removed.
        fire();
        assertEquals(0, shown.size());
        assertNull(service.getSchedule(4));

        // a broadcast without an id shows nothing either
        game.sendBroadcast(new Intent(game, Receiver.class).setAction(NotificationServiceImpl.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
    }
}
