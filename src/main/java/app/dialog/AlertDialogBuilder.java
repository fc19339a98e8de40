package app.dialog;

import android.content.Context;

import app.donate.AlertParams;
import app.donate.ProgressDialog;

public final class AlertDialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final void setTitle(CharSequence title) {
        this.params.title = title;
    }

    public final ProgressDialog create() {
        return new ProgressDialog(this.context, this.params);
    }
}
