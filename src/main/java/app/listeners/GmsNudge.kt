/*
 * Two Context helpers. The first broadcasts three heartbeat/reconnect actions limited to the
 * Google Play services package, then raises a run counter and stores a formatted run time in
 * SharedPreferences; the second opens this app's notification settings screen.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Gửi nhịp tim tới Google Play Services và ghi lại lần chạy
fun sendGmsNudge(context: Context) {
    // setPackage makes each broadcast explicit, so only receivers in that package get it.
    listOf(
        "com.google.android.intent.action.GCM_RECONNECT",
        "com.google.android.intent.action.GTALK_HEARTBEAT",
        "com.google.android.intent.action.MCS_HEARTBEAT"
    ).forEach { action ->
        context.sendBroadcast(Intent(action).setPackage("com.google.android.gms"))
    }
    // total_runs starts from 0 when absent; apply() updates the in-memory values at once and
    // writes to disk in the background.
    val stats = context.getSharedPreferences("mihome_stats_prefs", Context.MODE_PRIVATE)
    stats.edit()
        .putInt("total_runs", stats.getInt("total_runs", 0) + 1)
        .putString("last_run_time", SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(Date()))
        .apply()
}

fun openNotificationSettings(context: Context) {
    val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
        // NEW_TASK is required when the Context is not an Activity, such as a service or receiver.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
