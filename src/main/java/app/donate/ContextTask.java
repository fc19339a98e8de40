/*
 * Runnable that, when run, asks ProfileInstaller to write the profile for the stored Context; run
 * reads only the context field.
 */
package app.donate;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ProfileInstaller.writeProfile(this.context);
    }
}
