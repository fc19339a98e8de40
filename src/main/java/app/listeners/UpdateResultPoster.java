/*
 * Posted to UpdateChecker's main handler after a fetch, it decides from the version code whether
 * an update exists. A null info, or a code of 14 or below, clears the cached info and may toast. A
 * higher code saves the info, notifies the optional callback, then shows the update dialog.
 */
package app.listeners;

import android.app.Activity;
import android.widget.Toast;

import app.callback.ResultCallback;

import app.util.IntrinsicsUtil;

public final class UpdateResultPoster implements Runnable {
    public final Activity activity;
    public final UpdateInfo info;
    public final ResultCallback callback;
    public final boolean showToast;

    public UpdateResultPoster(Activity activity, UpdateInfo info, ResultCallback callback, boolean showToast) {
        this.activity = activity;
        this.info = info;
        this.callback = callback;
        this.showToast = showToast;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        IntrinsicsUtil.checkNotNullParameter(activity, "$activity");
        
        // Does nothing if the activity is finishing or destroyed, so no toast or dialog is
        // attached to a closing window.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            UpdateInfo info = this.info;
            // For example, versionCode 14 counts as current and 15 as newer.
            if (info == null || info.versionCode <= 14) {
                UpdateChecker.clearCache(activity);
                if (this.showToast) {
                    Toast.makeText(activity, "✨ Bạn đang dùng bản mới nhất (v1.4.7)", Toast.LENGTH_SHORT).show();
                }
            } else {
                UpdateChecker.saveInfo(activity, info);
                ResultCallback callback = this.callback;
                if (callback != null) {
                    callback.onResult(info);
                }
                UpdateChecker.showUpdateDialog(activity, info);
            }
        }
    }
}
