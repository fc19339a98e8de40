/*
 * Robolectric tests of the update flow against StubServer. They cover the check at launch that
 * finds a newer served version, the manual check from toolButton4 with its up-to-date and error
 * toasts, and installing. Installing either sends the user to the unknown-sources setting or
 * downloads the APK with a progress dialog and starts the installer. serveVersion is called before
 * launching, so the start-up check sees that version. Network results arrive asynchronously, so
 * dialogs and toasts are awaited and told apart by their title text rather than asserted right
 * away.
 */
package com.teldalia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.UpdateChecker;
import app.listeners.UpdateInfo;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class UpdateTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls until the newest dialog is showing and its AppCompat alertTitle equals title, then
     * returns that dialog. A dismissed dialog or one with another title keeps the wait going.
     */
    private static Dialog waitForDialog(String title) throws InterruptedException {
        waitUntil("dialog " + title, () -> latestDialog() != null && latestDialog().isShowing()
                && title.equals(String.valueOf(((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText())));
        return latestDialog();
    }

    /**
     * Clicks the AlertDialog button `which` and idles the main looper, so the click's posted work,
     * such as a dismiss, the next dialog or a started activity, has run on return.
     */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerServedVersionGivesDialogBadgeCacheAndNotification() throws Exception {
        serveVersion(15, "1.5.0");
        // The controller is kept so the notification's intent can later be delivered with
        // newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        Dialog dialog = waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)");
        // The message is a fixed heading, a blank line, then the release notes from the served
        // version.json.
        assertEquals("Nội dung nâng cấp:\n\nSửa lỗi thông báo", dialogMessage(dialog));
        assertEquals(View.VISIBLE, activity.binding.updateBadge.getVisibility());
        assertEquals("🚀 v1.5.0", activity.binding.updateBadge.getText().toString());
        // The newer version code, 15, is cached under mihome_update_prefs.
        assertEquals(15, app.getSharedPreferences("mihome_update_prefs", 0).getInt("cached_version_code", 0));

        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The update notification uses id 2028 on the mihome_app_updates channel.
        Notification notification = shadowOf(notifications).getNotification(2028);
        assertEquals("mihome_app_updates", notification.getChannelId());
        assertEquals("🚀 Có bản cập nhật mới: MiHome Tools v1.5.0", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // tapping the notification brings the app back with the dialog
        dialog.dismiss();
        // getSavedIntent returns the Intent wrapped in the content PendingIntent, which carries
        // show_update_dialog set to true.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tapped.getBooleanExtra("show_update_dialog", false));
        controller.newIntent(tapped);
        // Delivering that intent to the running activity must show a new update dialog, not the
        // one dismissed above.
        assertTrue(waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)") != dialog);
    }

    @Test
    public void manualCheckOfTheCurrentVersionSaysUpToDateAndClearsTheCache() throws Exception {
        serveVersion(14, "1.4.7");
        MainActivity activity = launch();
        // A cached 1.5.0 entry is stored first, so the check must actively clear it.
        UpdateChecker.saveInfo(activity, new UpdateInfo(15, "1.5.0", "https://updates.example/tools/old.apk", "", false));

        activity.binding.toolButton4.performClick();
        assertEquals("🔍 Đang kết nối máy chủ kiểm tra cập nhật...", ShadowToast.getTextOfLatestToast());
        // The served 1.4.7 equals the app's own version, as the usage ping reports, so the check
        // says it is up to date; afterwards nothing is cached and the code reads back as 0.
        waitForToast("✨ Bạn đang dùng bản mới nhất (v1.4.7)");
        assertNull(UpdateChecker.loadCachedInfo(activity));
        assertEquals(0, app.getSharedPreferences("mihome_update_prefs", 0).getInt("cached_version_code", 0));
    }

    @Test
    public void manualCheckErrorsAreToasted() throws Exception {
        MainActivity activity = launch();
        // A body that is not JSON gives the toast for data still being synced.
        Files.writeString(StubServer.DIR.resolve("version.json"), "<html>bảo trì</html>");
        activity.binding.toolButton4.performClick();
        waitForToast("Dữ liệu máy chủ đang được đồng bộ. Vui lòng thử lại sau giây lát.");

        // Mapping only the other two hosts leaves updates.example unresolvable, which gives the
        // no-connection toast naming that host.
        StubServer.mapHosts("payments.example", "tools-server.example");
        activity.binding.toolButton4.performClick();
        waitForToast("Không có kết nối Internet hoặc không tìm thấy máy chủ updates.example.");

        StubServer.mapHosts(StubServer.HOSTS);
        // All hosts are mapped again, but each answer is delayed 16 seconds. The time-out toast is
        // expected, so this test relies on the app's read time-out being shorter than that.
        StubServer.updatesDelayMillis = 16000;
        activity.binding.toolButton4.performClick();
        waitUntil("the read time-out", () -> "Kết nối máy chủ quá hạn (Timeout). Vui lòng kiểm tra lại mạng.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installWithoutThePermissionOpensItsSettings() throws Exception {
        serveVersion(15, "1.5.0");
        MainActivity activity = launch();
        waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)").dismiss();
        // The launch dialog is dismissed first; tapping actionCard must open the update dialog
        // again.
        activity.binding.actionCard.performClick();
        press(waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)"), DialogInterface.BUTTON_POSITIVE);

        // Install permission is left at its default here, unlike the next two tests, which set it
        // true. So the positive button first shows the install-permission dialog, whose own
        // positive button opens the unknown-sources setting for this package.
        press(waitForDialog("Cấp quyền cài đặt"), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.teldalia.tools", settings.getDataString());
    }

    @Test
    public void installDownloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
        serveVersion(15, "1.5.0");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = launch();
        press(waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)"), DialogInterface.BUTTON_POSITIVE);

        Dialog progress = waitForDialog("Đang tải MiHome Tools v1.5.0");
        ProgressBar bar = progress.findViewById(R.id.downloadProgressBar);
        TextView percent = progress.findViewById(R.id.progressText);
        // The progress dialog closes when the download ends, and only then are the bar and the
        // percent text checked at 100.
        waitUntil("the installer", () -> !progress.isShowing());
        assertEquals(100, bar.getProgress());
        assertEquals("100%", percent.getText().toString());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider under its updates_external path, with
        // read permission granted to the installer.
        assertEquals("content://com.teldalia.tools.fileprovider/updates_external/MiHome_Tools_v1.5.0.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the file back through the content resolver must give 65,536 bytes, the size
        // expected for the served APK.
        assertEquals(64 * 1024, app.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    @Test
    public void failedDownloadIsToasted() throws Exception {
        serveVersion(15, "1.5.0");
        // Without the file, StubServer answers 404, and the download fails with a toast that names
        // the APK.
        Files.delete(StubServer.DIR.resolve("MiHome_Tools_v1.5.0.apk"));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        launch();
        press(waitForDialog("🚀 Đã có phiên bản mới (v1.5.0)"), DialogInterface.BUTTON_POSITIVE);

        waitUntil("the error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Lỗi tải bản cập nhật: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("MiHome_Tools_v1.5.0.apk"));
    }
}
