package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.donate.ProgressDialog;

import app.dialog.AlertDialogBuilder;

import app.util.IntrinsicsUtil;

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
        
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle("Cấp quyền cài đặt");
            builder.params.message = "Để cập nhật tự động, vui lòng bật quyền 'Cài đặt ứng dụng không rõ nguồn' cho MiHome Tools.";
            SettingsLauncher settingsLauncher = new SettingsLauncher(activity, 2);
            builder.params.positiveButtonText = "Đi đến Cài đặt";
            builder.params.positiveButtonListener = settingsLauncher;
            builder.params.negativeButtonText = "Hủy";
            builder.params.negativeButtonListener = null;
            builder.create().show();
        } else {
            View customProgressLayout = LayoutInflater.from(activity).inflate(2131427374, null, false);
            TextView statusText = (TextView) customProgressLayout.findViewById(2131231236);
            ProgressBar progressBar = (ProgressBar) customProgressLayout.findViewById(2131231088);
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle("Đang tải MiHome Tools v" + info.versionName);
            builder.params.view = customProgressLayout;
            builder.params.cancelable = false;
            ProgressDialog create = builder.create();
            create.show();
            new Thread(new ApkDownloader(info, activity, progressBar, statusText, create)).start();
        }
    }
}
