/*
 * Keeps one random UUID per install in app settings and limits usage pings to one per 24 hours
 * using the stored last_ping_time.
 */
package app.listeners

import android.content.Context
import java.util.UUID

object UsageReporter {
    @JvmStatic
    @Synchronized
    fun getInstallId(context: Context): String {
        val prefs = context.getSharedPreferences("mihome_app_settings", Context.MODE_PRIVATE)
        prefs.getString("install_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("install_id", id).apply()
        return id
    }

    // Gửi ping sử dụng tối đa một lần mỗi 24 giờ
    @JvmStatic
    fun report(context: Context) {
        val prefs = context.getSharedPreferences("mihome_app_settings", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // 24*60*60*1000 = 86,400,000 ms; with no stored time, the default 0 makes the first call
        // ping at once.
        if (now - prefs.getLong("last_ping_time", 0L) > 24 * 60 * 60 * 1000L) {
            pingReporter(context, prefs, now)
        }
    }
}
