/*
 * Holds typed references to the views of the main screen, so code reaches them as fields instead
 * of repeated findViewById calls. Every field is final and set once by the constructor, which
 * performs no null checks, so re-inflating the layout needs a new binding instance. StatusTask
 * writes supportersText through activity.binding.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class MainBinding {
    /**
     * The root is a ScrollView, so the whole screen scrolls as one and it can hold only one direct
     * child.
     */
    public final ScrollView rootView;
    /**
     * Tool buttons are identified only by number and the numbers are not consecutive, so match
     * them by name, never by position.
     */
    public final MaterialButton toolButton0;
    public final MaterialButton toolButton1;
    public final MaterialButton toolButton2;
    public final MaterialButton toolButton3;
    public final MaterialButton toolButton4;
    public final MaterialButton toolButton6;
    public final MaterialButton toolButton7;
    public final MaterialButton toolButton8;
    public final MaterialButton toolButton9;
    public final MaterialButton toolButton10;
    public final MaterialButton toolButton11;
    public final MaterialButton toolButton13;
    public final MaterialButton shizukuButton;
    public final LinearLayout actionCard;
    public final LinearLayout cardSteps;
    public final LinearLayout shizukuProPanel;
    /**
     * Spinner is an AdapterView, so IntervalSelectListener can attach here; the selected position
     * indexes activity.intervalOptions.
     */
    public final Spinner intervalSpinner;
    /**
     * SwitchMaterial extends CompoundButton, so these switches accept PreferenceToggleListener and
     * ToggleListener as check-change listeners.
     */
    public final SwitchMaterial keeperSwitch;
    public final SwitchMaterial networkTriggerSwitch;
    public final SwitchMaterial nightModeSwitch;
    public final SwitchMaterial screenTriggerSwitch;
    public final TextView checkinCountText;
    public final TextView keeperStatusText;
    public final TextView lastRunText;
    public final TextView nextRunText;
    public final TextView shizukuStateText;
    /**
     * StatusTask kind 7 sets this text from a String result.
     */
    public final TextView supportersText;
    public final TextView totalRunsText;
    public final TextView tvMilletStatus;
    public final TextView updateBadge;
    public final TextView versionInfoText;
    public final TextView versionText;
    /**
     * Typed only as View, so callers can change only generic properties such as background or
     * visibility, not text.
     */
    public final View statusDot;

    /**
     * Arguments map to fields strictly by position, and many share a type, so swapping two still
     * compiles and silently binds the wrong view.
     */
    public MainBinding(ScrollView rootView, MaterialButton toolButton0, MaterialButton toolButton1, MaterialButton toolButton2, MaterialButton toolButton3, MaterialButton toolButton4, MaterialButton toolButton6, MaterialButton toolButton7, MaterialButton toolButton8, MaterialButton toolButton9, MaterialButton toolButton10, MaterialButton toolButton11, MaterialButton toolButton13, MaterialButton shizukuButton, LinearLayout actionCard, LinearLayout cardSteps, LinearLayout shizukuProPanel, Spinner intervalSpinner, SwitchMaterial keeperSwitch, SwitchMaterial networkTriggerSwitch, SwitchMaterial nightModeSwitch, SwitchMaterial screenTriggerSwitch, TextView checkinCountText, TextView keeperStatusText, TextView lastRunText, TextView nextRunText, TextView shizukuStateText, TextView supportersText, TextView totalRunsText, TextView tvMilletStatus, TextView updateBadge, TextView versionInfoText, TextView versionText, View statusDot) {
        this.rootView = rootView;
        this.toolButton0 = toolButton0;
        this.toolButton1 = toolButton1;
        this.toolButton2 = toolButton2;
        this.toolButton3 = toolButton3;
        this.toolButton4 = toolButton4;
        this.toolButton6 = toolButton6;
        this.toolButton7 = toolButton7;
        this.toolButton8 = toolButton8;
        this.toolButton9 = toolButton9;
        this.toolButton10 = toolButton10;
        this.toolButton11 = toolButton11;
        this.toolButton13 = toolButton13;
        this.shizukuButton = shizukuButton;
        this.actionCard = actionCard;
        this.cardSteps = cardSteps;
        this.shizukuProPanel = shizukuProPanel;
        this.intervalSpinner = intervalSpinner;
        this.keeperSwitch = keeperSwitch;
        this.networkTriggerSwitch = networkTriggerSwitch;
        this.nightModeSwitch = nightModeSwitch;
        this.screenTriggerSwitch = screenTriggerSwitch;
        this.checkinCountText = checkinCountText;
        this.keeperStatusText = keeperStatusText;
        this.lastRunText = lastRunText;
        this.nextRunText = nextRunText;
        this.shizukuStateText = shizukuStateText;
        this.supportersText = supportersText;
        this.totalRunsText = totalRunsText;
        this.tvMilletStatus = tvMilletStatus;
        this.updateBadge = updateBadge;
        this.versionInfoText = versionInfoText;
        this.versionText = versionText;
        this.statusDot = statusDot;
    }
}
