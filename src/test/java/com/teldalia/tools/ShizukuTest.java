package com.teldalia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shizuku.ShizukuStandIn;

/**
 * launch(), latestDialog(), dialogMessage() and the shizuku field are not declared here, so they
 * come from AppTestBase.
 */
public class ShizukuTest extends AppTestBase {
    private Application app;

    @Before
    public void installChatApp() {
        // Runs before each test, so every launch already sees this package, and the asserts below
        // expect the app's scan to list it as the seventh app. nonLocalizedLabel is the label the
        // scanned-apps dialog prints, "Chat Example".
        app = RuntimeEnvironment.getApplication();
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.requestedPermissions = new String[]{"android.permission.INTERNET", "com.google.android.c2dm.permission.RECEIVE"};
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat Example";
        shadowOf(app.getPackageManager()).installPackage(chat);
    }

    private MainActivity launchWithShizuku(boolean granted) {
        MainActivity activity = launch();
        shizuku = new ShizukuStandIn(granted);
        shizuku.handTo(activity);
        // Runs whatever the handoff posted, so the state text and button label are updated before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void withoutShizukuTheButtonOpensShizukuOrItsPage() {
        MainActivity activity = launch();
        activity.binding.shizukuButton.performClick();
        assertEquals("Shizuku chưa chạy trên máy! Hãy mở app Shizuku để bật dịch vụ.", ShadowToast.getTextOfLatestToast());
        // No Shizuku manager is installed yet, so the click falls back to a view intent for the
        // Shizuku website. getNextStartedActivity pops started intents in order, so each call sees
        // the next one.
        assertEquals("https://shizuku.rikka.app", shadowOf(app).getNextStartedActivity().getDataString());

        ComponentName manager = new ComponentName("moe.shizuku.privileged.api", "moe.shizuku.manager.MainActivity");
        // Registering the manager activity with a MAIN/LAUNCHER filter makes it a launchable app
        // for the shadow package manager, and the same click then starts it instead of the
        // website.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(manager);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(manager, launcher);
        activity.binding.shizukuButton.performClick();
        assertEquals(manager, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void binderWithoutPermissionAsksForItAndFollowsTheAnswer() {
        MainActivity activity = launchWithShizuku(false);
        assertEquals("Chưa cấp quyền", text(activity.binding.shizukuStateText));
        assertEquals("CẤP QUYỀN SHIZUKU CHO APP", text(activity.binding.shizukuButton));

        shizuku.allowOnRequest = false;
        activity.binding.shizukuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("❌ Quyền Shizuku đã bị từ chối"));
        assertEquals("Chưa cấp quyền", text(activity.binding.shizukuStateText));

        shizuku.allowOnRequest = true;
        activity.binding.shizukuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // showedToast matches any toast shown, but getTextOfLatestToast reads only the last one.
        // Together these asserts require the grant toast to come before the click's prompt toast.
        assertTrue(ShadowToast.showedToast("✅ Đã cấp quyền Shizuku cho MiHome Tools!"));
        assertEquals("Vui lòng bấm 'Cho phép' trên cửa sổ Shizuku", ShadowToast.getTextOfLatestToast());
        assertEquals("🟢 Sẵn sàng (PRO)", text(activity.binding.shizukuStateText));
        assertEquals(View.VISIBLE, activity.binding.shizukuProPanel.getVisibility());
    }

    @Test
    public void grantedShizukuRunsTheOptimisationForTheScannedApps() {
        MainActivity activity = launchWithShizuku(true);
        assertEquals("⚡ 1-CHẠM TỐI ƯU SÂU TOÀN DIỆN (ADB)", text(activity.binding.shizukuButton));
        activity.binding.shizukuButton.performClick();

        // Written as 5 + 5 * 7 + 4 = 44, with 7 the scanned-app count, so index 43, checked below,
        // is the last command sent.
        assertEquals(5 + 5 * 7 + 4, shizuku.commands.size());
        assertEquals("sh -c dumpsys greezer IM GMS disable", shizuku.commands.get(0));
        // The MILLET list joins the package names with commas in scan order, and the installed
        // chat app comes last.
        assertTrue(shizuku.commands.contains("sh -c settings put system MILLET_NO_RESTRICT_APP org.telegram.messenger,com.zing.zalo,"
                + "com.facebook.orca,com.android.vending,com.google.android.gms,com.google.android.gsf,com.example.chat"));
        assertTrue(shizuku.commands.contains("sh -c dumpsys deviceidle whitelist +com.example.chat"));
        assertEquals("sh -c am broadcast -a android.server.checkin.CHECKIN -p com.google.android.gms", shizuku.commands.get(43));
        assertEquals("✅ Đã tối ưu sâu thành công! Bảo vệ 7 ứng dụng và vô hiệu hóa Greezer.", ShadowToast.getTextOfLatestToast());
        assertEquals("⚡ Millet & Doze Whitelist: ĐÃ CẤP QUYỀN (7 ỨNG DỤNG)", text(activity.binding.tvMilletStatus));

        shizuku.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chưa kết nối", text(activity.binding.shizukuStateText));
        assertEquals(View.GONE, activity.binding.shizukuProPanel.getVisibility());
    }

    @Test
    public void scannedAppsToolListsThemWithTheirLabels() {
        MainActivity activity = launch();
        activity.binding.toolButton0.performClick();
        Dialog dialog = latestDialog();
        // The title carries the scanned-app count, here 7: six listed packages plus the chat app.
        assertEquals("📱 Ứng dụng đã quét (7 app)", text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        String message = dialogMessage(dialog);
        // Entries read "n. Label (package)", start after a blank line, and end without a trailing
        // newline on the last app.
        assertTrue(message.contains("\n\n1. Telegram (org.telegram.messenger)\n2. Zalo (com.zing.zalo)\n"));
        assertTrue(message.endsWith("\n7. Chat Example (com.example.chat)"));
    }

    @Test
    public void shizukuGuideButtonsOpenDeveloperSettingsAndThePlayStore() {
        MainActivity activity = launch();
        activity.binding.toolButton13.performClick();
        assertEquals("Hướng dẫn kích hoạt Shizuku (A-Z)", text(latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the guide dialog opens the developer settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A second click opens the guide again, and the neutral button is pressed on that newest
        // dialog, which opens the Play Store page for the Shizuku package.
        activity.binding.toolButton13.performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=moe.shizuku.privileged.api", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
