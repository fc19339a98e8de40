/*
 * Dialog button listener that opens the system screen where this app can be allowed to install
 * unknown apps.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class SettingsLauncher implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public SettingsLauncher(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        // Neither the clicked button index nor kind is read, so every button using this listener
        // opens the same screen; the package: Uri targets this app directly.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
    }
}
