package com.teldalia.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import app.listeners.UpdateChecker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import shizuku.ShizukuStandIn;

// Each test starts from a fresh app: the stand-ins serve nothing special, no update cached, no service, no Shizuku
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShizukuStandIn shizuku;

    @Before
    public void resetWorld() throws Exception {
        StubServer.start();
        StubServer.mapHosts(StubServer.HOSTS);
        StubServer.pings.clear();
        StubServer.payments.clear();
        StubServer.supporters.clear();
        StubServer.paymentsDown = false;
        StubServer.updatesDelayMillis = 0;
        Files.deleteIfExists(StubServer.DIR.resolve("version.json"));
        UpdateChecker.INSTANCE.setCachedInfo(null);
        KeeperService.isRunning = false;
        KeeperService.nextRunAt = 0L;
    }

    @After
    public void stopShizuku() {
        if (shizuku != null) {
            shizuku.stop();
        }
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // runs the main looper until the condition holds (background threads post their results to it)
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void serveVersion(int versionCode, String versionName) throws Exception {
        String apk = "MiHome_Tools_v" + versionName + ".apk";
        Files.write(StubServer.DIR.resolve(apk), new byte[64 * 1024]);
        Files.writeString(StubServer.DIR.resolve("version.json"), "{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionName + "\",\"downloadUrl\":\"https://updates.example/tools/" + apk
                + "\",\"changelog\":\"Sửa lỗi thông báo\",\"forceUpdate\":false}", StandardCharsets.UTF_8);
    }
}
