package permission;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class PermissionUtils {
    public static boolean isGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
