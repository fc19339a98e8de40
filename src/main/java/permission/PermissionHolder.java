package permission;

import android.content.Context;

public final class PermissionHolder {
    public final Context context;

    public PermissionHolder(Context context) {
        this.context = context;
    }
}
