/*
 * Handles the confirm button of the update dialog by either asking for install permission or
 * starting the APK download. On API 26 and above without permission to install packages, it shows
 * a dialog whose positive button is wired to SettingsLauncher. Otherwise it inflates the
 * download_progress layout into a dialog that cannot be cancelled. It then hands that dialog, its
 * progress bar, its status text and the update info to an ApkDownloader started on a new thread.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.IntrinsicsUtil;

import com.teldalia.tools.R;

public final class UpdateInstallClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UpdateInfo info;

    public UpdateInstallClickListener(Activity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        IntrinsicsUtil.checkNotNullParameter(activity, "$activity");
        UpdateInfo info = this.info;
        IntrinsicsUtil.checkNotNullParameter(info, "$info");
        
        // canRequestPackageInstalls exists only from API 26, so the SDK check must come first;
        // below 26 the download starts directly.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Cấp quyền cài đặt");
            builder.setMessage("Để cập nhật tự động, vui lòng bật quyền 'Cài đặt ứng dụng không rõ nguồn' cho MiHome Tools.");
            SettingsLauncher settingsLauncher = new SettingsLauncher(activity, 2);
            builder.setPositiveButton("Đi đến Cài đặt", settingsLauncher);
            // A null listener means the cancel button only dismisses the dialog, and no download
            // starts.
            builder.setNegativeButton("Hủy", null);
            builder.create().show();
        } else {
            View customProgressLayout = LayoutInflater.from(activity).inflate(R.layout.download_progress, null, false);
            TextView statusText = customProgressLayout.findViewById(R.id.progressText);
            ProgressBar progressBar = customProgressLayout.findViewById(R.id.downloadProgressBar);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Đang tải MiHome Tools v" + info.versionName);
            builder.setView(customProgressLayout);
            // Back presses and outside taps cannot close this dialog, so it stays shown while
            // ApkDownloader holds a reference to it.
            builder.setCancelable(false);
            AlertDialog progressDialog = builder.create();
            progressDialog.show();
            // The download runs on its own thread so this click handler returns at once; the
            // progress views and dialog go with it.
            new Thread(new ApkDownloader(info, activity, progressBar, statusText, progressDialog)).start();
        }
    }
}
