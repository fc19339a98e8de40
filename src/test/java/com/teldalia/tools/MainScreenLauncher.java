package com.teldalia.tools;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

// The start command (README): launches the app against the stand-ins and prints what its main screen shows.
// Run only by that command; the test run leaves it out.
public class MainScreenLauncher extends AppTestBase {
    @Test
    public void launchApp() throws Exception {
        serveVersion(15, "1.5.0");
        MainActivity activity = launch();
        // the update check, the supporters list and the usage ping run on their own threads
        waitUntil("the supporters list", () -> activity.binding.supportersText.getText().length() > 0);
        waitUntil("the update check", () -> ShadowDialog.getLatestDialog() != null);
        System.out.println("===== MiHome Tools: main screen =====");
        print(activity.binding.rootView, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("===== dialog =====");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
        System.out.println("===== latest toast (" + ShadowToast.shownToastCount() + " shown) =====");
        System.out.println(ShadowToast.getTextOfLatestToast());
        System.out.println("===== notifications =====");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println(indent + "<" + ((Spinner) view).getSelectedItem() + ">");
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
