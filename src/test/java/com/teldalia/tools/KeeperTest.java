package com.teldalia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class KeeperTest extends AppTestBase {
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        atLocalHour(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    // the service reads the wall clock: a time zone puts "now" at the given local hour
    private static void atLocalHour(int hour) {
        long dayMillis = 24 * 3600_000L;
        long offset = Math.floorMod(hour * 3600_000L - System.currentTimeMillis() % dayMillis, dayMillis);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > dayMillis / 2 ? offset - dayMillis : offset), "test"));
    }

    private SharedPreferences stats() {
        return app.getSharedPreferences("mihome_stats_prefs", 0);
    }

    // the system's part: the service the app asked for, built from the intent it sent
    private ServiceController<KeeperService> startRequestedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KeeperService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(KeeperService.class, intent).create().startCommand(0, 1);
    }

    private static long minutesToNextRun() {
        return Math.round((KeeperService.nextRunAt - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void keeperSwitchRunsTheServiceOnScheduleAndStopsIt() {
        MainActivity activity = launch();
        activity.binding.keeperSwitch.performClick();
        ServiceController<KeeperService> service = startRequestedService();

        assertTrue(KeeperService.isRunning);
        assertEquals(1, stats().getInt("total_runs", 0));
        assertEquals(1, stats().getInt("checkin_count", 0));
        assertEquals(10, minutesToNextRun());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.server.checkin.CHECKIN".equals(i.getAction())));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.binding.keeperSwitch.isChecked());
        assertEquals(activity.getString(R.string.keeper_status_on), activity.binding.keeperStatusText.getText().toString());
        assertTrue(activity.binding.nextRunText.getText().toString().matches("Lần chạy tiếp theo: còn (09:5\\d|10:00)"));
        assertEquals("1", activity.binding.totalRunsText.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, stats().getInt("total_runs", 0));

        activity.binding.keeperSwitch.performClick();
        assertEquals(KeeperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("mihome_app_settings", 0).getBoolean("service_enabled", true));
        service.destroy();
        assertFalse(KeeperService.isRunning);
        assertEquals(0L, KeeperService.nextRunAt);
    }

    @Test
    public void nightModeWaitsTwoHoursUnlessSwitchedOff() {
        atLocalHour(1);
        MainActivity activity = launch();
        activity.binding.keeperSwitch.performClick();
        ServiceController<KeeperService> service = startRequestedService();
        assertEquals(120, minutesToNextRun());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.binding.nextRunText.getText().toString().endsWith("(Chế độ ban đêm 🌙)"));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.binding.nightModeSwitch.performClick();
        assertFalse(app.getSharedPreferences("mihome_app_settings", 0).getBoolean("night_mode", true));
        activity.binding.keeperSwitch.performClick();
        startRequestedService();
        assertEquals(10, minutesToNextRun());
    }

    @Test
    public void intervalChangeRestartsTheRunningServiceWithIt() {
        MainActivity activity = launch();
        activity.binding.keeperSwitch.performClick();
        ServiceController<KeeperService> service = startRequestedService();

        activity.binding.intervalSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, app.getSharedPreferences("mihome_app_settings", 0).getInt("interval_minutes", 0));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(30, restart.getIntExtra("interval", 0));
        service.withIntent(restart).startCommand(0, 2);
        assertEquals(30, minutesToNextRun());
        assertEquals(2, stats().getInt("total_runs", 0));
    }

    @Test
    public void triggersRunTheKeeperOnlyWhenSwitchedOn() {
        MainActivity activity = launch();
        activity.binding.networkTriggerSwitch.performClick();
        assertFalse(app.getSharedPreferences("mihome_app_settings", 0).getBoolean("network_trigger", true));
        activity.binding.keeperSwitch.performClick();
        Intent request = shadowOf(app).peekNextStartedService();
        assertFalse(request.getBooleanExtra("network_trigger", true));
        assertTrue(request.getBooleanExtra("screen_trigger", false));
        startRequestedService();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stats().getInt("checkin_count", 0));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stats().getInt("checkin_count", 0));
    }

    @Test
    public void gmsNudgeToolSendsTheHeartbeatsAndUpdatesTheStats() {
        MainActivity activity = launch();
        activity.binding.toolButton6.performClick();

        assertEquals("⚡ Đã gửi nhịp tim GMS & Reconnect FCM!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.google.android.intent.action.GCM_RECONNECT".equals(i.getAction()) && "com.google.android.gms".equals(i.getPackage())));
        assertEquals("1", activity.binding.totalRunsText.getText().toString());
        assertTrue(activity.binding.lastRunText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
    }
}
