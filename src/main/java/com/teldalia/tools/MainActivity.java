/*
 * Runs the app's single main screen. onCreate builds the view binding, restores the interval
 * spinner and trigger switches from saved settings, and hands each button and switch to a listener
 * object that holds this activity. Every other method reads the binding field and stops with an
 * exception while it is null, so nothing may run before onCreate assigns it. onResume redraws
 * keeper, statistics and Shizuku state, limits update checks to one per thirty minutes, and
 * schedules two handler runnables that onPause cancels. The Shizuku listeners live from onCreate
 * to onDestroy through the same field instances.
 */
package com.teldalia.tools;

import app.donate.DonateTask;

import app.listeners.BinderDeadListener;
import app.listeners.BinderReceivedListener;
import app.listeners.IntervalSelectListener;
import app.listeners.NotificationHelper;
import app.listeners.PeriodicRefreshRunnable;
import app.listeners.PermissionResultListener;
import app.listeners.PreferenceToggleListener;
import app.listeners.StatusTask;
import app.listeners.ToggleListener;
import app.listeners.ToolClickListener;
import app.listeners.UpdateChecker;
import app.listeners.UpdateInfo;
import app.listeners.UsageReporter;

import databinding.MainBinding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Arrays;
import java.util.HashSet;

import rikka.shizuku.Shizuku;

import permission.PermissionCodes;

import app.util.IntrinsicsUtil;

/**
 * Only binding and lastRefreshMillis change after construction. The handler, interval options,
 * Shizuku listeners and runnables are final and are created together with the instance, and each
 * listener and runnable holds a reference back to this activity.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreate, after every required view has been found. Each reader copies it
     * into a local and checks it before touching a view, so a call that arrives before onCreate
     * ends in an exception and never reaches a null view.
     */
    public MainBinding binding;
    /**
     * Bound to the main looper, so the two refresh runnables posted through it run on the UI
     * thread, where views may be touched. onResume posts them and onPause removes them, so neither
     * one runs while the screen is paused.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Minute values in the same order as the spinner labels built in onCreate, so a spinner
     * position doubles as an index here. For example, a stored 15 matches index 2 and selects the
     * third label. Changing one list without the other breaks that mapping.
     */
    public final Integer[] intervalOptions = new Integer[]{5, 10, 15, 30};
    /**
     * Epoch milliseconds of the last update check that passed the throttle in onResume. It starts
     * at zero, so the first onResume after creation always passes the thirty-minute test. That
     * resume therefore repeats the update check and usage report that onCreate has just issued.
     */
    public long lastRefreshMillis;
    public static final int IDLE_STATE = 0;
    /**
     * The Shizuku callbacks are kept in final fields so that onDestroy removes the exact objects
     * onCreate registered. Removing freshly created instances instead would leave the originals
     * attached to a destroyed activity.
     */
    public final BinderReceivedListener binderReceivedListener = new BinderReceivedListener(this);
    public final BinderDeadListener binderDeadListener = new BinderDeadListener(this);
    public final PermissionResultListener permissionResultListener = new PermissionResultListener(this);
    /**
     * Posted with no delay on every onResume and removed in onPause. The constructor's first
     * argument, 1 here and 0 below, is what tells the two instances of the same runnable class
     * apart.
     */
    public final PeriodicRefreshRunnable statsRefreshTask = new PeriodicRefreshRunnable(1, this);
    /**
     * Posted thirty minutes after each onResume, after any pending copy is removed first, so
     * repeated resumes leave at most one scheduled run. onPause cancels it.
     */
    public final PeriodicRefreshRunnable periodicRefreshTask = new PeriodicRefreshRunnable(0, this);

    /**
     * Acts only when the intent carries a true show_update_dialog extra; a null intent or a
     * missing or false extra returns with no effect. If UpdateChecker has a cached UpdateInfo, the
     * dialog is shown at once. Otherwise a fresh check starts with StatusTask(0, this) as its
     * callback and false as its third argument.
     */
    public final void handleIntentExtras(Intent intent) {
        if (intent != null && intent.getBooleanExtra("show_update_dialog", false)) {
            // Removing the flag first is what stops the dialog from repeating. onCreate, onResume
            // and onNewIntent all pass the current intent here. On a fresh launch with the flag
            // set, the onCreate call consumes it and the onResume call right after finds nothing.
            // Without this removal the dialog would come back on every resume.
            intent.removeExtra("show_update_dialog");
            UpdateInfo cachedInfo = UpdateChecker.loadCachedInfo(this);
            if (cachedInfo != null) {
                UpdateChecker.showUpdateDialog(this, cachedInfo);
            } else {
                StatusTask statusTask = new StatusTask(0, this);
                UpdateChecker.checkForUpdate(this, statusTask, false);
            }
        }
    }

    /**
     * Shows the update badge with a pulsing label built from info.versionName. onResume calls it
     * whenever UpdateChecker returns cached update info, so the badge animation restarts on every
     * resume while such info exists.
     */
    public final void showUpdateBanner(UpdateInfo info) {
        MainBinding binding1 = this.binding;
        // This null guard repeats before each view access in the class. If throwUninitialized were
        // ever to return, the following throw null still raises a NullPointerException, so
        // execution never continues with a null binding.
        if (binding1 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        binding1.updateBadge.setVisibility(View.VISIBLE);
        MainBinding binding2 = this.binding;
        if (binding2 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        // The label is an emoji prefix, a "v" and the version name, so a versionName of 2.0.1
        // shows as the emoji followed by v2.0.1. A null versionName would appear as "vnull"
        // through string concatenation.
        String versionTag = "\uD83D\uDE80 v" + info.versionName;
        binding2.updateBadge.setText(versionTag);
        // Fades from 40 percent to full opacity over 800 ms. With REVERSE and INFINITE repeats it
        // then fades back and keeps going, so one bright-dim-bright cycle takes 1.6 seconds.
        // startAnimation replaces any animation already running on the badge.
        Animation blinkAnim = new AlphaAnimation(0.4f, 1.0f);
        blinkAnim.setDuration(800L);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setRepeatCount(Animation.INFINITE);
        MainBinding binding3 = this.binding;
        // The same guard written the other way round: the animation starts when the binding
        // exists, and the call fails otherwise.
        if (binding3 != null) {
            binding3.updateBadge.startAnimation(blinkAnim);
        } else {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
    }

    /**
     * Starts the keeper service through an explicit intent carrying three extras: the interval
     * value exactly as passed, and the checked state of the network and screen trigger switches.
     */
    public final void startKeeperService(int interval) {
        Intent intent = new Intent(this, KeeperService.class);
        intent.putExtra("interval", interval);
        MainBinding binding1 = this.binding;
        if (binding1 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        // Both trigger values are read from the switches at call time, not from the saved
        // settings. A switch the user has just flipped is therefore sent even if its listener has
        // not stored the change.
        intent.putExtra("network_trigger", binding1.networkTriggerSwitch.isChecked());
        MainBinding binding2 = this.binding;
        if (binding2 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        intent.putExtra("screen_trigger", binding2.screenTriggerSwitch.isChecked());
        // From API 26 the platform restricts starting services in the background, so the start
        // goes through NotificationHelper.startForegroundServiceFromActivity. Older versions call
        // startService directly with the same intent.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.startForegroundServiceFromActivity(this, intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Maps Shizuku into three screen states, each setting the state text, the button text and the
     * colours. No binder gives the not-connected state. A binder without permission gives the
     * no-permission state. A binder with granted permission gives the ready state and shows the
     * pro panel. Every Shizuku call sits inside a catch of Throwable, so any failure, including an
     * unreachable library or service, picks the weaker state instead of crashing.
     */
    public final void updateShizukuStatus() {
        boolean binderConnected;
        boolean checkPingBinder;
        boolean checkedSelfPermission;
        try {
            // A false ping and a thrown error are treated alike; both choose the not-connected
            // branch.
            binderConnected = Shizuku.pingBinder();
        } catch (Throwable th) {
            binderConnected = false;
        }
        MainBinding lastBinding;
        if (!binderConnected) {
            MainBinding binding1 = this.binding;
            if (binding1 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            // In the not-connected state the label, its text colour, the button text, the button
            // background and the button text colour all come from the disconnected resources.
            binding1.shizukuStateText.setText("Chưa kết nối");
            MainBinding binding2 = this.binding;
            if (binding2 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int stateColor = ContextCompat.getColor(this, R.color.state_text_disconnected);
            binding2.shizukuStateText.setTextColor(stateColor);
            MainBinding binding3 = this.binding;
            if (binding3 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            binding3.shizukuButton.setText("KẾT NỐI SHIZUKU (TÙY CHỌN)");
            MainBinding binding4 = this.binding;
            if (binding4 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int buttonBackground = ContextCompat.getColor(this, R.color.button_disconnected);
            binding4.shizukuButton.setBackgroundColor(buttonBackground);
            MainBinding binding5 = this.binding;
            if (binding5 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int buttonTextColor = ContextCompat.getColor(this, R.color.button_text_disconnected);
            binding5.shizukuButton.setTextColor(buttonTextColor);
            // The not-connected branch ends with lastBinding set and checked, then falls through
            // to the last line, which hides the pro panel.
            lastBinding = this.binding;
            if (lastBinding == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
        } else {
            try {
                // The binder is pinged a second time before asking for permission.
                // checkSelfPermission is reached only when this second ping succeeds, so a binder
                // that drops between the two pings lands in the no-permission branch.
                checkPingBinder = Shizuku.pingBinder();
            } catch (Throwable th2) {
                checkPingBinder = false;
            }
            if (checkPingBinder) {
                try {
                    // Permission counts as granted only when Shizuku reports PERMISSION_GRANTED.
                    // Any other value, or a thrown error, leaves it false.
                    checkedSelfPermission = Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
                } catch (Throwable th3) {
                    checkedSelfPermission = false;
                }
            } else {
                checkedSelfPermission = false;
            }
            // The granted branch is the only one that shows the pro panel. It returns early so
            // that the final hide step below does not undo it.
            if (checkedSelfPermission) {
                MainBinding binding1 = this.binding;
                if (binding1 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                // In the ready state the label text and the button background both use the
                // status_ready colour. The button text takes the on-colour text colour.
                binding1.shizukuStateText.setText("\uD83D\uDFE2 Sẵn sàng (PRO)");
                MainBinding binding2 = this.binding;
                if (binding2 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                int stateColor = ContextCompat.getColor(this, R.color.status_ready);
                binding2.shizukuStateText.setTextColor(stateColor);
                MainBinding binding3 = this.binding;
                if (binding3 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                binding3.shizukuButton.setText("⚡ 1-CHẠM TỐI ƯU SÂU TOÀN DIỆN (ADB)");
                MainBinding binding4 = this.binding;
                if (binding4 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                int buttonBackground = ContextCompat.getColor(this, R.color.status_ready);
                binding4.shizukuButton.setBackgroundColor(buttonBackground);
                MainBinding binding5 = this.binding;
                if (binding5 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                int buttonTextColor = ContextCompat.getColor(this, R.color.button_text_on_color);
                binding5.shizukuButton.setTextColor(buttonTextColor);
                MainBinding binding6 = this.binding;
                if (binding6 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                binding6.shizukuProPanel.setVisibility(View.VISIBLE);
                return;
            }
            // Binder present but permission missing, or the check failed. The state text and the
            // button background both take the no-permission colour, and the pro panel is hidden
            // after the branch ends.
            MainBinding binding1 = this.binding;
            if (binding1 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            binding1.shizukuStateText.setText("Chưa cấp quyền");
            MainBinding binding2 = this.binding;
            if (binding2 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int stateColor = ContextCompat.getColor(this, R.color.status_no_permission);
            binding2.shizukuStateText.setTextColor(stateColor);
            MainBinding binding3 = this.binding;
            if (binding3 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            binding3.shizukuButton.setText("CẤP QUYỀN SHIZUKU CHO APP");
            MainBinding binding4 = this.binding;
            if (binding4 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int buttonBackground = ContextCompat.getColor(this, R.color.status_no_permission);
            binding4.shizukuButton.setBackgroundColor(buttonBackground);
            MainBinding binding5 = this.binding;
            if (binding5 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            int buttonTextColor = ContextCompat.getColor(this, R.color.button_text_on_color);
            binding5.shizukuButton.setTextColor(buttonTextColor);
            lastBinding = this.binding;
            if (lastBinding == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
        }
        // This tail is shared by the not-connected and no-permission branches and is reached
        // through lastBinding. It hides the pro panel that only the granted branch shows, so
        // losing the binder or the permission removes the panel on the next call.
        lastBinding.shizukuProPanel.setVisibility(View.GONE);
    }

    /**
     * Inflates the main layout, checks that every required view exists and builds MainBinding. It
     * then restores saved settings, attaches listeners, registers the Shizuku callbacks, asks for
     * notification permission where needed, fills in the version labels, handles the launch
     * intent, and starts an update check and a usage report. If any required view is absent, it
     * throws a NullPointerException naming that view instead of continuing with a partial binding.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and attachToRoot false, so the returned view is the layout's own
        // root. That root is later cast to ScrollView and passed to setContentView, so the
        // layout's root must be a ScrollView or the cast throws ClassCastException.
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // i always holds the id of the view being looked up at that moment. When a lookup returns
        // null, every nested if falls through to the throw after the blocks, which uses i to name
        // the first missing view. For example, if intervalSpinner is absent, all earlier lookups
        // succeed, i equals R.id.intervalSpinner, and the message ends with that id's resource
        // name.
        int i = R.id.toolButton0;
        MaterialButton materialButton = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton0);
        if (materialButton != null) {
            i = R.id.toolButton1;
            MaterialButton materialButton2 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton1);
            if (materialButton2 != null) {
                i = R.id.toolButton2;
                MaterialButton materialButton3 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton2);
                if (materialButton3 != null) {
                    i = R.id.toolButton3;
                    MaterialButton materialButton4 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton3);
                    if (materialButton4 != null) {
                        i = R.id.toolButton4;
                        MaterialButton materialButton5 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton4);
                        if (materialButton5 != null) {
                            i = R.id.toolButton6;
                            MaterialButton materialButton6 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton6);
                            if (materialButton6 != null) {
                                i = R.id.toolButton7;
                                MaterialButton materialButton7 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton7);
                                if (materialButton7 != null) {
                                    i = R.id.toolButton8;
                                    MaterialButton materialButton8 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton8);
                                    if (materialButton8 != null) {
                                        i = R.id.toolButton9;
                                        MaterialButton materialButton9 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton9);
                                        if (materialButton9 != null) {
                                            i = R.id.toolButton10;
                                            MaterialButton materialButton10 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton10);
                                            if (materialButton10 != null) {
                                                i = R.id.toolButton11;
                                                MaterialButton materialButton11 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton11);
                                                if (materialButton11 != null) {
                                                    i = R.id.toolButton13;
                                                    MaterialButton materialButton12 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.toolButton13);
                                                    if (materialButton12 != null) {
                                                        i = R.id.shizukuButton;
                                                        MaterialButton materialButton13 = (MaterialButton) IntrinsicsUtil.findChildView(viewInflate, R.id.shizukuButton);
                                                        if (materialButton13 != null) {
                                                            i = R.id.appLogo;
                                                            // The logo is only checked for presence and is never
                                                            // passed to MainBinding. The same holds further down
                                                            // for the title, guide steps, interval label and
                                                            // keeper title views. Removing any of them from the
                                                            // layout still makes onCreate throw.
                                                            if (IntrinsicsUtil.findChildView(viewInflate, R.id.appLogo) != null) {
                                                                i = R.id.actionCard;
                                                                LinearLayout linearLayout = (LinearLayout) IntrinsicsUtil.findChildView(viewInflate, R.id.actionCard);
                                                                if (linearLayout != null) {
                                                                    i = R.id.cardSteps;
                                                                    LinearLayout linearLayout2 = (LinearLayout) IntrinsicsUtil.findChildView(viewInflate, R.id.cardSteps);
                                                                    if (linearLayout2 != null) {
                                                                        i = R.id.shizukuProPanel;
                                                                        LinearLayout linearLayout3 = (LinearLayout) IntrinsicsUtil.findChildView(viewInflate, R.id.shizukuProPanel);
                                                                        if (linearLayout3 != null) {
                                                                            i = R.id.intervalSpinner;
                                                                            Spinner spinner = (Spinner) IntrinsicsUtil.findChildView(viewInflate, R.id.intervalSpinner);
                                                                            if (spinner != null) {
                                                                                i = R.id.keeperSwitch;
                                                                                SwitchMaterial switchMaterial = (SwitchMaterial) IntrinsicsUtil.findChildView(viewInflate, R.id.keeperSwitch);
                                                                                if (switchMaterial != null) {
                                                                                    i = R.id.networkTriggerSwitch;
                                                                                    SwitchMaterial switchMaterial2 = (SwitchMaterial) IntrinsicsUtil.findChildView(viewInflate, R.id.networkTriggerSwitch);
                                                                                    if (switchMaterial2 != null) {
                                                                                        i = R.id.nightModeSwitch;
                                                                                        SwitchMaterial switchMaterial3 = (SwitchMaterial) IntrinsicsUtil.findChildView(viewInflate, R.id.nightModeSwitch);
                                                                                        if (switchMaterial3 != null) {
                                                                                            i = R.id.screenTriggerSwitch;
                                                                                            SwitchMaterial switchMaterial4 = (SwitchMaterial) IntrinsicsUtil.findChildView(viewInflate, R.id.screenTriggerSwitch);
                                                                                            if (switchMaterial4 != null) {
                                                                                                i = R.id.appTitleText;
                                                                                                if (IntrinsicsUtil.findChildView(viewInflate, R.id.appTitleText) != null) {
                                                                                                    i = R.id.guideStepsText;
                                                                                                    if (IntrinsicsUtil.findChildView(viewInflate, R.id.guideStepsText) != null) {
                                                                                                        i = R.id.checkinCountText;
                                                                                                        TextView textView = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.checkinCountText);
                                                                                                        if (textView != null) {
                                                                                                            i = R.id.intervalLabelText;
                                                                                                            if (IntrinsicsUtil.findChildView(viewInflate, R.id.intervalLabelText) != null) {
                                                                                                                i = R.id.keeperStatusText;
                                                                                                                TextView textView2 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.keeperStatusText);
                                                                                                                if (textView2 != null) {
                                                                                                                    i = R.id.keeperTitleText;
                                                                                                                    if (IntrinsicsUtil.findChildView(viewInflate, R.id.keeperTitleText) != null) {
                                                                                                                        i = R.id.lastRunText;
                                                                                                                        TextView textView3 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.lastRunText);
                                                                                                                        if (textView3 != null) {
                                                                                                                            i = R.id.nextRunText;
                                                                                                                            TextView textView4 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.nextRunText);
                                                                                                                            if (textView4 != null) {
                                                                                                                                i = R.id.shizukuStateText;
                                                                                                                                TextView textView5 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.shizukuStateText);
                                                                                                                                if (textView5 != null) {
                                                                                                                                    i = R.id.supportersText;
                                                                                                                                    TextView textView6 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.supportersText);
                                                                                                                                    if (textView6 != null) {
                                                                                                                                        i = R.id.totalRunsText;
                                                                                                                                        TextView textView7 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.totalRunsText);
                                                                                                                                        if (textView7 != null) {
                                                                                                                                            i = R.id.tvMilletStatus;
                                                                                                                                            TextView textView8 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.tvMilletStatus);
                                                                                                                                            if (textView8 != null) {
                                                                                                                                                i = R.id.updateBadge;
                                                                                                                                                TextView textView9 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.updateBadge);
                                                                                                                                                if (textView9 != null) {
                                                                                                                                                    i = R.id.versionInfoText;
                                                                                                                                                    TextView textView10 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.versionInfoText);
                                                                                                                                                    if (textView10 != null) {
                                                                                                                                                        i = R.id.versionText;
                                                                                                                                                        TextView textView11 = (TextView) IntrinsicsUtil.findChildView(viewInflate, R.id.versionText);
                                                                                                                                                        if (textView11 != null) {
                                                                                                                                                            i = R.id.statusDot;
                                                                                                                                                            View viewFindChildView = IntrinsicsUtil.findChildView(viewInflate, R.id.statusDot);
                                                                                                                                                            if (viewFindChildView != null) {
                                                                                                                                                                ScrollView scrollView = (ScrollView) viewInflate;
                                                                                                                                                                // The arguments are positional, and many share a
                                                                                                                                                                // type: thirteen buttons, eleven text views, four
                                                                                                                                                                // switches and three linear layouts. Swapping two
                                                                                                                                                                // arguments of the same type still compiles but
                                                                                                                                                                // attaches views to the wrong binding members.
                                                                                                                                                                this.binding = new MainBinding(scrollView, materialButton, materialButton2, materialButton3, materialButton4, materialButton5, materialButton6, materialButton7, materialButton8, materialButton9, materialButton10, materialButton11, materialButton12, materialButton13, linearLayout, linearLayout2, linearLayout3, spinner, switchMaterial, switchMaterial2, switchMaterial3, switchMaterial4, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, viewFindChildView);
                                                                                                                                                                // The binding is assigned before setContentView and
                                                                                                                                                                // before any listener is attached, so every guarded
                                                                                                                                                                // read below finds it non-null.
                                                                                                                                                                setContentView(scrollView);
                                                                                                                                                                // These labels match intervalOptions position for
                                                                                                                                                                // position. The restore step below maps a stored
                                                                                                                                                                // minute value back to a spinner position through
                                                                                                                                                                // that array.
                                                                                                                                                                String[] intervalLabels = {"5 phút / lần", "10 phút / lần", "15 phút / lần", "30 phút / lần"};
                                                                                                                                                                ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, intervalLabels);
                                                                                                                                                                MainBinding binding1 = this.binding;
                                                                                                                                                                if (binding1 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding1.intervalSpinner.setAdapter(arrayAdapter);
                                                                                                                                                                // Settings come from a private preferences file. A
                                                                                                                                                                // missing interval key defaults to 10, which is
                                                                                                                                                                // position 1 in intervalOptions.
                                                                                                                                                                SharedPreferences prefs = getSharedPreferences("mihome_app_settings", MODE_PRIVATE);
                                                                                                                                                                int savedInterval = prefs.getInt("interval_minutes", 10);
                                                                                                                                                                Integer[] opts = this.intervalOptions;
                                                                                                                                                                IntrinsicsUtil.checkNotNullParameter(opts, "<this>");
                                                                                                                                                                // A linear search of intervalOptions that compares
                                                                                                                                                                // boxed values with IntrinsicsUtil.areEqual and
                                                                                                                                                                // stops at the first match, leaving -1 when nothing
                                                                                                                                                                // matches. For example, a stored 30 gives index 3
                                                                                                                                                                // and a stored 7 gives -1.
                                                                                                                                                                int selectedIndex = -1;
                                                                                                                                                                for (int index = 0; index < opts.length; index++) {
                                                                                                                                                                    if (IntrinsicsUtil.areEqual(Integer.valueOf(savedInterval), opts[index])) {
                                                                                                                                                                        selectedIndex = index;
                                                                                                                                                                        break;
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                                MainBinding binding2 = this.binding;
                                                                                                                                                                if (binding2 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // a missing value and the first entry both fall back to the second entry
                                                                                                                                                                binding2.intervalSpinner.setSelection(selectedIndex < 1 ? 1 : selectedIndex);
                                                                                                                                                                MainBinding binding3 = this.binding;
                                                                                                                                                                if (binding3 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The listener is attached only after the restored
                                                                                                                                                                // position has been applied. It receives this
                                                                                                                                                                // activity and the same settings handle the value
                                                                                                                                                                // was read from.
                                                                                                                                                                IntervalSelectListener intervalListener = new IntervalSelectListener(this, prefs);
                                                                                                                                                                binding3.intervalSpinner.setOnItemSelectedListener(intervalListener);
                                                                                                                                                                // A second handle to the same file name and mode.
                                                                                                                                                                // Within one process the platform returns one shared
                                                                                                                                                                // instance per name, so both handles see the same
                                                                                                                                                                // values.
                                                                                                                                                                SharedPreferences prefs2 = getSharedPreferences("mihome_app_settings", MODE_PRIVATE);
                                                                                                                                                                // The keeper switch is not restored from settings
                                                                                                                                                                // here; refreshKeeperStatus sets its checked state
                                                                                                                                                                // from KeeperService.isRunning during onResume. That
                                                                                                                                                                // happens after this listener is attached, and a
                                                                                                                                                                // CompoundButton notifies its listener whenever
                                                                                                                                                                // setChecked changes the state. The listener
                                                                                                                                                                // therefore also sees those programmatic changes,
                                                                                                                                                                // not only user taps.
                                                                                                                                                                PreferenceToggleListener keeperListener = new PreferenceToggleListener(prefs2, this, 0);
                                                                                                                                                                MainBinding binding4 = this.binding;
                                                                                                                                                                if (binding4 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding4.keeperSwitch.setOnCheckedChangeListener(keeperListener);
                                                                                                                                                                // The network switch defaults to on when its key is
                                                                                                                                                                // missing. It is set before its listener is
                                                                                                                                                                // attached, so restoring the saved value does not
                                                                                                                                                                // run that listener.
                                                                                                                                                                boolean networkTriggerEnabled = prefs2.getBoolean("network_trigger", true);
                                                                                                                                                                MainBinding binding5 = this.binding;
                                                                                                                                                                if (binding5 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding5.networkTriggerSwitch.setChecked(networkTriggerEnabled);
                                                                                                                                                                MainBinding binding6 = this.binding;
                                                                                                                                                                if (binding6 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The two ToggleListener instances differ only in
                                                                                                                                                                // their first argument: 0 for the network switch and
                                                                                                                                                                // 1 for the screen switch. Both hold the same
                                                                                                                                                                // preferences handle.
                                                                                                                                                                ToggleListener networkListener = new ToggleListener(0, prefs2);
                                                                                                                                                                binding6.networkTriggerSwitch.setOnCheckedChangeListener(networkListener);
                                                                                                                                                                boolean screenTriggerEnabled = prefs2.getBoolean("screen_trigger", true);
                                                                                                                                                                MainBinding binding7 = this.binding;
                                                                                                                                                                if (binding7 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding7.screenTriggerSwitch.setChecked(screenTriggerEnabled);
                                                                                                                                                                MainBinding binding8 = this.binding;
                                                                                                                                                                if (binding8 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToggleListener screenListener = new ToggleListener(1, prefs2);
                                                                                                                                                                binding8.screenTriggerSwitch.setOnCheckedChangeListener(screenListener);
                                                                                                                                                                // Night mode follows the same pattern: default on,
                                                                                                                                                                // value applied first, listener attached afterwards.
                                                                                                                                                                boolean nightModeEnabled = prefs2.getBoolean("night_mode", true);
                                                                                                                                                                MainBinding binding9 = this.binding;
                                                                                                                                                                if (binding9 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding9.nightModeSwitch.setChecked(nightModeEnabled);
                                                                                                                                                                MainBinding binding10 = this.binding;
                                                                                                                                                                if (binding10 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The night-mode switch uses
                                                                                                                                                                // PreferenceToggleListener with mode 1, while the
                                                                                                                                                                // keeper switch uses the same class with mode 0.
                                                                                                                                                                // Both receive the settings handle and this
                                                                                                                                                                // activity.
                                                                                                                                                                PreferenceToggleListener nightModeListener = new PreferenceToggleListener(prefs2, this, 1);
                                                                                                                                                                binding10.nightModeSwitch.setOnCheckedChangeListener(nightModeListener);
                                                                                                                                                                MainBinding binding11 = this.binding;
                                                                                                                                                                if (binding11 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // Each tool button gets a ToolClickListener whose
                                                                                                                                                                // first argument is the number in the button's id,
                                                                                                                                                                // for 0 to 4 and 6 to 11. Code 5 goes to actionCard,
                                                                                                                                                                // code 12 to shizukuButton and code 13 to
                                                                                                                                                                // toolButton13, so each code from 0 to 13 is used
                                                                                                                                                                // once.
                                                                                                                                                                ToolClickListener clickListener = new ToolClickListener(6, this);
                                                                                                                                                                binding11.toolButton6.setOnClickListener(clickListener);
                                                                                                                                                                MainBinding binding12 = this.binding;
                                                                                                                                                                if (binding12 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener2 = new ToolClickListener(7, this);
                                                                                                                                                                binding12.toolButton7.setOnClickListener(clickListener2);
                                                                                                                                                                MainBinding binding13 = this.binding;
                                                                                                                                                                if (binding13 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener3 = new ToolClickListener(8, this);
                                                                                                                                                                binding13.toolButton8.setOnClickListener(clickListener3);
                                                                                                                                                                MainBinding binding14 = this.binding;
                                                                                                                                                                if (binding14 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener4 = new ToolClickListener(9, this);
                                                                                                                                                                binding14.toolButton9.setOnClickListener(clickListener4);
                                                                                                                                                                MainBinding binding15 = this.binding;
                                                                                                                                                                if (binding15 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener5 = new ToolClickListener(10, this);
                                                                                                                                                                binding15.toolButton10.setOnClickListener(clickListener5);
                                                                                                                                                                MainBinding binding16 = this.binding;
                                                                                                                                                                if (binding16 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener6 = new ToolClickListener(11, this);
                                                                                                                                                                binding16.toolButton11.setOnClickListener(clickListener6);
                                                                                                                                                                MainBinding binding17 = this.binding;
                                                                                                                                                                if (binding17 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener7 = new ToolClickListener(0, this);
                                                                                                                                                                binding17.toolButton0.setOnClickListener(clickListener7);
                                                                                                                                                                MainBinding binding18 = this.binding;
                                                                                                                                                                if (binding18 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener8 = new ToolClickListener(1, this);
                                                                                                                                                                binding18.toolButton1.setOnClickListener(clickListener8);
                                                                                                                                                                MainBinding binding19 = this.binding;
                                                                                                                                                                if (binding19 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener9 = new ToolClickListener(2, this);
                                                                                                                                                                binding19.toolButton2.setOnClickListener(clickListener9);
                                                                                                                                                                MainBinding binding20 = this.binding;
                                                                                                                                                                if (binding20 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener10 = new ToolClickListener(3, this);
                                                                                                                                                                binding20.toolButton3.setOnClickListener(clickListener10);
                                                                                                                                                                MainBinding binding21 = this.binding;
                                                                                                                                                                if (binding21 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener11 = new ToolClickListener(4, this);
                                                                                                                                                                binding21.toolButton4.setOnClickListener(clickListener11);
                                                                                                                                                                MainBinding binding22 = this.binding;
                                                                                                                                                                if (binding22 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The action card is not a tool button, but it takes
                                                                                                                                                                // code 5 in the same sequence of ToolClickListener
                                                                                                                                                                // codes.
                                                                                                                                                                ToolClickListener clickListener12 = new ToolClickListener(5, this);
                                                                                                                                                                binding22.actionCard.setOnClickListener(clickListener12);
                                                                                                                                                                // Shizuku registration sits inside a catch of
                                                                                                                                                                // Throwable so the screen still opens when the
                                                                                                                                                                // library or its service cannot be reached. The
                                                                                                                                                                // sticky variant also delivers the binder-received
                                                                                                                                                                // event when the binder had already arrived before
                                                                                                                                                                // registration. onDestroy removes these three exact
                                                                                                                                                                // instances.
                                                                                                                                                                try {
                                                                                                                                                                    Shizuku.addBinderReceivedListenerSticky(this.binderReceivedListener);
                                                                                                                                                                    Shizuku.addBinderDeadListener(this.binderDeadListener);
                                                                                                                                                                    Shizuku.addRequestPermissionResultListener(this.permissionResultListener);
                                                                                                                                                                } catch (Throwable th) {
                                                                                                                                                                }
                                                                                                                                                                MainBinding binding23 = this.binding;
                                                                                                                                                                if (binding23 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The Shizuku button gets only its click code here.
                                                                                                                                                                // Its text and colours are set later by
                                                                                                                                                                // updateShizukuStatus during onResume.
                                                                                                                                                                ToolClickListener clickListener13 = new ToolClickListener(12, this);
                                                                                                                                                                binding23.shizukuButton.setOnClickListener(clickListener13);
                                                                                                                                                                MainBinding binding24 = this.binding;
                                                                                                                                                                if (binding24 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                ToolClickListener clickListener14 = new ToolClickListener(13, this);
                                                                                                                                                                binding24.toolButton13.setOnClickListener(clickListener14);
                                                                                                                                                                // ask for the notification permission on Android 13 and newer
                                                                                                                                                                if (Build.VERSION.SDK_INT >= 33) {
                                                                                                                                                                    boolean needsPermission;
                                                                                                                                                                    if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS")) {
                                                                                                                                                                        needsPermission = !NotificationManagerCompat.from(this).areNotificationsEnabled();
                                                                                                                                                                    } else {
                                                                                                                                                                        // checkPermission with this process's own pid and
                                                                                                                                                                        // uid gives the same answer as a self-permission
                                                                                                                                                                        // check. Any result other than PERMISSION_GRANTED
                                                                                                                                                                        // counts as missing.
                                                                                                                                                                        needsPermission = checkPermission("android.permission.POST_NOTIFICATIONS", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED;
                                                                                                                                                                    }
                                                                                                                                                                    // When the permission is missing, the request goes
                                                                                                                                                                    // through ActivityCompat. Its result comes back
                                                                                                                                                                    // later through the activity's permission-result
                                                                                                                                                                    // callback under the given request code; nothing
                                                                                                                                                                    // here waits for it.
                                                                                                                                                                    if (needsPermission) {
                                                                                                                                                                        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
                                                                                                                                                                        // The request code comes from PermissionCodes so
                                                                                                                                                                        // that the result can be matched to this request
                                                                                                                                                                        // wherever results are handled.
                                                                                                                                                                        int requestCode = PermissionCodes.requestCode;
                                                                                                                                                                        HashSet indices = new HashSet();
                                                                                                                                                                        if (TextUtils.isEmpty(permissions[0])) {
                                                                                                                                                                            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                                                                                                                                                                        }
                                                                                                                                                                        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                                                                                                                                                                            indices.add(0);
                                                                                                                                                                        }
                                                                                                                                                                        int skippedCount = indices.size();
                                                                                                                                                                        String[] missingPermissions = skippedCount > 0 ? new String[1 - skippedCount] : permissions;
                                                                                                                                                                        if (skippedCount > 0) {
                                                                                                                                                                            if (skippedCount != 1) {
                                                                                                                                                                                if (!indices.contains(0)) {
                                                                                                                                                                                    missingPermissions[0] = permissions[0];
                                                                                                                                                                                }
                                                                                                                                                                                ActivityCompat.requestPermissions(this, permissions, requestCode);
                                                                                                                                                                            }
                                                                                                                                                                        } else {
                                                                                                                                                                            // When no index is skipped, the full one-element
                                                                                                                                                                            // array is requested. This is the path taken on API
                                                                                                                                                                            // 33 and newer.
                                                                                                                                                                            ActivityCompat.requestPermissions(this, permissions, requestCode);
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                                MainBinding binding25 = this.binding;
                                                                                                                                                                if (binding25 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                // The same version literal appears in both labels as
                                                                                                                                                                // plain strings set here. A release that changes one
                                                                                                                                                                // must change the other, or the header and the info
                                                                                                                                                                // line will disagree.
                                                                                                                                                                binding25.versionText.setText("v1.4.7");
                                                                                                                                                                MainBinding binding26 = this.binding;
                                                                                                                                                                if (binding26 == null) {
                                                                                                                                                                    IntrinsicsUtil.throwUninitialized("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                binding26.versionInfoText.setText("Phiên bản: MiHome Tools v1.4.7 (HyperOS & MIUI)");
                                                                                                                                                                // The launch intent is checked for the update-dialog
                                                                                                                                                                // flag. The flag is consumed here, so the onResume
                                                                                                                                                                // that follows does not show the dialog a second
                                                                                                                                                                // time.
                                                                                                                                                                handleIntentExtras(getIntent());
                                                                                                                                                                // An update check with StatusTask mode 1 as its
                                                                                                                                                                // callback, and a usage report, run on every
                                                                                                                                                                // creation of the activity. The first onResume
                                                                                                                                                                // repeats both, because lastRefreshMillis is still
                                                                                                                                                                // zero.
                                                                                                                                                                StatusTask statusTask = new StatusTask(1, this);
                                                                                                                                                                UpdateChecker.checkForUpdate(this, statusTask, false);
                                                                                                                                                                UsageReporter.report(this);
                                                                                                                                                                return;
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null. getResourceName turns the id held in i
        // into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * Refreshes keeper status and statistics, then Shizuku state, then starts the background
     * donation task and posts the immediate stats runnable. After that it handles the current
     * intent, shows the cached update banner, runs the throttled update check and schedules the
     * delayed refresh. Everything except DonateTask runs on the main thread.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshKeeperStatus();
        updateShizukuStatus();
        StatusTask statusTask = new StatusTask(7, this);
        DonateTask donateTask = new DonateTask(this, 3, statusTask);
        // A new plain thread is started on every resume, running DonateTask with the value 3 and
        // StatusTask mode 7. Quick pause-resume cycles can therefore leave several of these
        // threads running at once.
        new Thread(donateTask).start();
        Handler mainHandler = this.handler;
        // Uses post, not postDelayed, so the stats runnable runs as soon as the main thread is
        // free. There is no removeCallbacks first; onPause is what clears it between resumes.
        mainHandler.post(this.statsRefreshTask);
        handleIntentExtras(getIntent());
        // Cached update info from UpdateChecker, if any, becomes the pulsing badge on every
        // resume, whether or not the throttled check below runs.
        UpdateInfo cachedInfo = UpdateChecker.loadCachedInfo(this);
        if (cachedInfo != null) {
            showUpdateBanner(cachedInfo);
        }
        long currentTime = System.currentTimeMillis();
        // 1800000 ms is 30 × 60 × 1000, which is thirty minutes. With the last refresh at minute
        // 0, a resume at minute 20 skips the check and report, while a resume at minute 31 runs
        // both and moves the mark to minute 31. The mark lives only in memory and starts at zero
        // again when the activity is recreated.
        if (currentTime - this.lastRefreshMillis >= 1800000L) {
            this.lastRefreshMillis = currentTime;
            StatusTask updateTask = new StatusTask(2, this);
            UpdateChecker.checkForUpdate(this, updateTask, false);
            UsageReporter.report(this);
        }
        Handler mainHandler2 = this.handler;
        PeriodicRefreshRunnable refreshTask = this.periodicRefreshTask;
        // Removing before posting keeps a single pending periodicRefreshTask even if onResume runs
        // twice with no onPause between. The delay equals the thirty-minute throttle above.
        mainHandler2.removeCallbacks(refreshTask);
        mainHandler2.postDelayed(refreshTask, 1800000L);
    }

    /**
     * Copies three values from a separate statistics preferences file into the text views. Total
     * runs and check-ins default to 0, and the last-run text defaults to a placeholder when its
     * key is absent. It only reads the file, and it runs at the end of every refreshKeeperStatus
     * call.
     */
    public final void refreshStats() {
        String str;
        SharedPreferences prefs = getSharedPreferences("mihome_stats_prefs", MODE_PRIVATE);
        MainBinding binding1 = this.binding;
        if (binding1 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        binding1.totalRunsText.setText(String.valueOf(prefs.getInt("total_runs", 0)));
        MainBinding binding2 = this.binding;
        if (binding2 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        binding2.checkinCountText.setText(String.valueOf(prefs.getInt("checkin_count", 0)));
        MainBinding binding3 = this.binding;
        if (binding3 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        String lastRunTime = prefs.getString("last_run_time", "Chưa có");
        // A null from getString shows the same placeholder as the missing-key default.
        if (lastRunTime != null) {
            str = lastRunTime;
        } else {
            str = "Chưa có";
        }
        binding3.lastRunText.setText(str);
    }

    /**
     * Reads KeeperService's static isRunning flag and nextRunAt timestamp, so it shows the service
     * only as well as those fields in this process are kept current. It sets the switch, the
     * status dot, the status text and the countdown line, then refreshes the statistics.
     */
    public final void refreshKeeperStatus() {
        String statusText;
        boolean savedState = KeeperService.isRunning;
        MainBinding binding1 = this.binding;
        if (binding1 == null) {
            IntrinsicsUtil.throwUninitialized("binding");
            throw null;
        }
        // This setChecked notifies the keeper switch listener attached in onCreate whenever the
        // value differs from the switch's current state.
        binding1.keeperSwitch.setChecked(savedState);
        if (savedState) {
            MainBinding binding2 = this.binding;
            if (binding2 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            binding2.statusDot.setBackgroundResource(R.drawable.status_dot_on);
            MainBinding binding3 = this.binding;
            if (binding3 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            String string = getString(R.string.keeper_status_on);
            binding3.keeperStatusText.setText(string);
            long nextRunAt = KeeperService.nextRunAt;
            // Remaining time in milliseconds. Zero or a negative value means the run is due or
            // overdue, or nextRunAt is still 0, and the else branch then shows the activating
            // text.
            long timeUntil = nextRunAt - System.currentTimeMillis();
            if (timeUntil > 0) {
                // Worked example: timeUntil of 3,725,400 ms gives 3725 s, so hours 1, rem 125,
                // mins 2 and secs 5, shown as 01:02:05 in the long format. Taking secs as
                // totalSeconds % 60 equals rem % 60 because 3600 is a multiple of 60. Leftover
                // milliseconds are dropped, so 999 ms remaining shows 00:00.
                long totalSeconds = timeUntil / 1000;
                long hours = totalSeconds / 3600;
                long rem = totalSeconds % 3600;
                long mins = rem / 60;
                long secs = totalSeconds % 60;
                MainBinding binding4 = this.binding;
                if (binding4 == null) {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
                // Any wait of an hour or more uses the three-field format, which also carries the
                // night-mode marker. Shorter waits, such as 125,000 ms, show 02:05 with no marker.
                if (hours > 0) {
                    statusText = String.format("Lần chạy tiếp theo: còn %02d:%02d:%02d (Chế độ ban đêm 🌙)", hours, mins, secs);
                } else {
                    statusText = String.format("Lần chạy tiếp theo: còn %02d:%02d", mins, secs);
                }
                binding4.nextRunText.setText(statusText);
            } else {
                MainBinding binding5 = this.binding;
                if (binding5 != null) {
                    binding5.nextRunText.setText("Lần chạy tiếp theo: Đang kích hoạt...");
                } else {
                    IntrinsicsUtil.throwUninitialized("binding");
                    throw null;
                }
            }
        } else {
            // With the service not running, the dot and the status text switch to their off
            // resources and the countdown line shows a waiting message, whatever nextRunAt holds.
            MainBinding binding6 = this.binding;
            if (binding6 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            binding6.statusDot.setBackgroundResource(R.drawable.status_dot_off);
            MainBinding binding7 = this.binding;
            if (binding7 == null) {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
            String string = getString(R.string.keeper_status_off);
            binding7.keeperStatusText.setText(string);
            MainBinding binding8 = this.binding;
            if (binding8 != null) {
                binding8.nextRunText.setText("Lần chạy kế tiếp: Đang chờ bật");
            } else {
                IntrinsicsUtil.throwUninitialized("binding");
                throw null;
            }
        }
        // Statistics are refreshed on both branches, so every keeper-status refresh also updates
        // the counters.
        refreshStats();
    }

    /**
     * Removes the three Shizuku listeners registered in onCreate, using the same instances and the
     * same Throwable guard, so an unreachable service cannot make teardown throw. The handler
     * runnables are not touched here, because onPause runs before destruction and has already
     * removed them.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            Shizuku.removeBinderReceivedListener(this.binderReceivedListener);
            Shizuku.removeBinderDeadListener(this.binderDeadListener);
            Shizuku.removeRequestPermissionResultListener(this.permissionResultListener);
        } catch (Throwable th) {
        }
    }

    /**
     * setIntent replaces the stored intent, so the getIntent call in the onResume that follows
     * sees the new one. The flag is consumed here first, so that onResume call finds it already
     * removed and the dialog appears only once.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras(intent);
    }

    /**
     * Cancels both pending runnables so neither runs while the screen is not in the foreground.
     * onResume posts the stats runnable again immediately and the periodic one with a
     * thirty-minute delay.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.statsRefreshTask);
        this.handler.removeCallbacks(this.periodicRefreshTask);
    }
}
