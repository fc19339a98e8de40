/*
 * Robolectric tests of MainActivity's tool buttons: the daily usage ping, the link and settings
 * shortcuts, the GCM diagnostics and autostart screens, the notification test and the guide card
 * toggle. Started intents are read from the shadow application's queue. onlyActivity switches on
 * strict resolution, so starting an activity that was not registered fails and the app's fallback
 * toast can be checked. The ping test reads the requests StubServer recorded and polls with
 * waitUntil, because the report arrives asynchronously.
 */
package com.teldalia.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.VibratorManager;
import android.provider.Settings;
import android.view.View;

import app.listeners.UsageReporter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class ToolsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * checkActivities(true) makes startActivity throw when no registered activity resolves the
     * intent. With null nothing is added, so the browser and dial-code paths fail. With a
     * component, that screen becomes resolvable.
     */
    private void onlyActivity(ComponentName component) {
        shadowOf(app).checkActivities(true);
        if (component != null) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        }
    }

    private static long pingsFrom(String id) {
        // StubServer.pings is static and lives for the whole JVM, so filtering by install id keeps
        // pings from other launches and tests out of the count.
        return StubServer.pings.stream().filter(ping -> id.equals(ping.get("id"))).count();
    }

    @Test
    public void usagePingCarriesTheInstallIdOnceADay() throws Exception {
        MainActivity activity = launch();
        SharedPreferences settings = activity.getSharedPreferences("mihome_app_settings", 0);
        // The ping is sent asynchronously, and last_ping_time in mihome_app_settings becomes
        // non-zero once it has gone out.
        waitUntil("the usage ping", () -> settings.getLong("last_ping_time", 0) > 0);
        Thread.sleep(1000); // the start-up's second report may still be on its way
        String id = UsageReporter.getInstallId(activity);
        assertEquals(settings.getString("install_id", null), id);
        // The first ping of this install carries the app version, the mode and a ping counter of
        // "0".
        Map<String, String> ping = StubServer.pings.stream().filter(p -> id.equals(p.get("id"))).findFirst().get();
        assertEquals("1.4.7", ping.get("ver"));
        assertEquals("FCM_ULTRA", ping.get("mode"));
        assertEquals("0", ping.get("pings"));

        long sent = pingsFrom(id);
        // A second report on the same day sends nothing more, so the count taken above is
        // unchanged after a second.
        UsageReporter.report(activity);
        Thread.sleep(1000);
        assertEquals(sent, pingsFrom(id));

        // Moving last_ping_time 25 hours back (90,000,000 ms) puts the next report past a day, so
        // exactly one more ping is expected.
        settings.edit().putLong("last_ping_time", System.currentTimeMillis() - 25 * 3600_000L).apply();
        UsageReporter.report(activity);
        waitUntil("the next day's ping", () -> pingsFrom(id) == sent + 1);
    }

    @Test
    public void linkToolsOpenTheBrowserOrToastWhenNoneCan() {
        MainActivity activity = launch();
        activity.binding.toolButton1.performClick();
        assertEquals("https://tools-blog.example/fix-notifications.html", shadowOf(app).getNextStartedActivity().getDataString());
        activity.binding.toolButton2.performClick();
        assertEquals("https://facebook.com/example.profile", shadowOf(app).getNextStartedActivity().getDataString());

        // With strict resolution and no browser registered, the link intent cannot start, and the
        // tool shows its toast instead of crashing.
        onlyActivity(null);
        activity.binding.toolButton1.performClick();
        assertEquals("Không thể mở trình duyệt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gcmDiagnosticsOpensOrToastsTheDialCode() {
        MainActivity activity = launch();
        onlyActivity(null);
        // No diagnostics screen resolves, so the tool falls back to a toast that gives the dial
        // code.
        activity.binding.toolButton7.performClick();
        assertEquals("Không thể mở trực tiếp. Hãy quay số: *#*#426#*#* trên bàn phím gọi điện!", ShadowToast.getTextOfLatestToast());

        ComponentName diagnostics = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmDiagnostics");
        onlyActivity(diagnostics);
        activity.binding.toolButton7.performClick();
        assertEquals(diagnostics, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void autostartToolTakesTheFirstScreenThatOpens() {
        MainActivity activity = launch();
        ComponentName power = new ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings");
        // Only this power settings screen is registered. Any other screen the tool tries first
        // fails under strict resolution, so the one started must be this.
        onlyActivity(power);
        activity.binding.toolButton8.performClick();
        assertEquals(power, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void notificationSettingsToolOpensThisAppsSettings() {
        MainActivity activity = launch();
        activity.binding.toolButton9.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The intent opens this app's own notification page, named through EXTRA_APP_PACKAGE.
        assertEquals("com.teldalia.tools", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void notificationTestVibratesAndPostsOnItsChannel() {
        MainActivity activity = launch();
        activity.binding.toolButton10.performClick();

        VibratorManager vibrators = app.getSystemService(VibratorManager.class);
        // Read as Android waveform timings: 0 ms delay, 250 ms on, 150 ms off, 250 ms on.
        assertArrayEquals(new long[]{0, 250, 150, 250}, shadowOf(vibrators.getDefaultVibrator()).getPattern());
        // The test notification is posted with id 2027 on the mihome_test_notification channel.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2027);
        assertEquals("mihome_test_notification", notification.getChannelId());
        assertEquals("🔔 Đã kích hoạt Rung & Chuông thông báo thành công!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideToolShowsAndHidesTheGuideCard() {
        MainActivity activity = launch();
        // Each click flips the guide card between visible and gone, and the button label with it.
        activity.binding.toolButton11.performClick();
        assertEquals(View.VISIBLE, activity.binding.cardSteps.getVisibility());
        assertEquals("📖 ẨN HƯỚNG DẪN TỐI ƯU HYPEROS ▲", activity.binding.toolButton11.getText().toString());
        activity.binding.toolButton11.performClick();
        assertEquals(View.GONE, activity.binding.cardSteps.getVisibility());
        assertEquals("📖 XEM HƯỚNG DẪN TỐI ƯU HYPEROS ▼", activity.binding.toolButton11.getText().toString());
    }
}
