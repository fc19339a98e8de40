/*
 * Checks a remote JSON descriptor for a newer app version and tells the user through a dialog or a
 * notification. checkForUpdate starts an UpdateCheckTask on a background thread, which can call
 * fetchRemoteInfo there. Update details are kept in two places: in memory in cachedInfo and on
 * disk in the "mihome_update_prefs" preferences. saveInfo writes both, loadCachedInfo reads memory
 * first, and clearCache empties both. The dialog's install button is handled by
 * UpdateInstallClickListener. The notification reopens MainActivity with the "show_update_dialog"
 * extra set.
 */
package app.listeners

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import com.teldalia.tools.MainActivity
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object UpdateChecker {
    /**
     * The handler is bound to the main looper, so runnables posted from worker threads (as
     * ApkDownloader does) run on the UI thread.
     */
    @JvmField
    val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Set by saveInfo and by a successful loadCachedInfo, and cleared by clearCache; once set, it
     * takes priority over the stored preferences.
     */
    var cachedInfo: UpdateInfo? = null

    @JvmStatic
    fun checkForUpdate(activity: Activity, callback: StatusTask, manualCheck: Boolean) {
        // The toast appears only for a user-requested check; automatic checks stay silent.
        if (manualCheck) {
            Toast.makeText(activity, "🔍 Đang kết nối máy chủ kiểm tra cập nhật...", Toast.LENGTH_SHORT).show()
        }
        
        // Network access is not allowed on the main thread on Android, so the check runs on a new
        // thread.
        Thread(UpdateCheckTask(activity, callback, manualCheck)).start()
    }

    @JvmStatic
    fun clearCache(context: Context) {
        // last_check_time is not removed here, so the time of the last saved check survives a
        // cache clear.
        cachedInfo = null
        context.getSharedPreferences("mihome_update_prefs", Context.MODE_PRIVATE)
            .edit()
            .remove("cached_version_code")
            .remove("cached_version_name")
            .remove("cached_download_url")
            .remove("cached_changelog")
            .remove("cached_force")
            .apply()
    }

    @JvmStatic
    fun loadCachedInfo(context: Context): UpdateInfo? {
        cachedInfo?.let { return it }
        val prefs = context.getSharedPreferences("mihome_update_prefs", Context.MODE_PRIVATE)
        // A missing entry reads as 0, and any stored code of 14 or less also yields null. For
        // example, 15 is rebuilt into an UpdateInfo, while 14 is ignored.
        val versionCode = prefs.getInt("cached_version_code", 0)
        // Chỉ dùng bản lưu có mã phiên bản lớn hơn 14
        if (versionCode > 14) {
            val info = UpdateInfo(
                versionCode,
                prefs.getString("cached_version_name", "") ?: "",
                prefs.getString("cached_download_url", "") ?: "",
                prefs.getString("cached_changelog", "") ?: "",
                prefs.getBoolean("cached_force", false)
            )
            cachedInfo = info
            return info
        }
        return null
    }

    @JvmStatic
    fun saveInfo(context: Context, info: UpdateInfo) {
        cachedInfo = info
        context.getSharedPreferences("mihome_update_prefs", Context.MODE_PRIVATE)
            .edit()
            .putLong("last_check_time", System.currentTimeMillis())
            .putInt("cached_version_code", info.versionCode)
            .putString("cached_version_name", info.versionName)
            .putString("cached_download_url", info.downloadUrl)
            .putString("cached_changelog", info.changelog)
            .putBoolean("cached_force", info.forceUpdate)
            .apply()
    }

    /**
     * Returns null for any status other than 200. Connection failures throw IOException, and a
     * missing versionCode, versionName or downloadUrl throws JSONException; changelog and
     * forceUpdate fall back to defaults.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun fetchRemoteInfo(): UpdateInfo? {
        val url = URL("https://updates.example/tools/version.json")
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.requestMethod = "GET"
        conn.instanceFollowRedirects = true
        conn.useCaches = false
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) MiHomeTools/1.4.7")
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("Cache-Control", "no-cache")
        conn.setRequestProperty("Connection", "close")
        conn.connect()
        
        val responseCode = conn.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val reader = java.io.BufferedReader(java.io.InputStreamReader(conn.inputStream, Charsets.UTF_8))
            // use closes the reader even if readText throws.
            val jsonText = reader.use { it.readText() }
            val jsonObject = JSONObject(jsonText)
            return UpdateInfo(
                jsonObject.getInt("versionCode"),
                jsonObject.getString("versionName"),
                jsonObject.getString("downloadUrl"),
                jsonObject.optString("changelog", "Bản cập nhật mới với nhiều cải tiến."),
                jsonObject.optBoolean("forceUpdate", false)
            )
        }
        conn.disconnect()
        return null
    }

    @JvmStatic
    fun showUpdateDialog(activity: Activity, info: UpdateInfo) {
        // Showing a dialog on a finishing or destroyed activity throws because its window is gone,
        // so the call is skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("🚀 Đã có phiên bản mới (v${info.versionName})")
        
        val message = "Nội dung nâng cấp:\n\n${info.changelog}"
        builder.setMessage(message)
        
        // For a forced update the dialog cannot be dismissed and has no "later" button, so the
        // install button is the only way out.
        builder.setCancelable(!info.forceUpdate)
        
        val listener = UpdateInstallClickListener(activity, info)
        
        builder.setPositiveButton("CẬP NHẬT NGAY", listener)
        
        if (!info.forceUpdate) {
            builder.setNegativeButton("Để sau", null)
        }
        
        builder.create().show()
    }

    @JvmStatic
    fun showUpdateNotification(context: Context, info: UpdateInfo) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        
        // Notification channels exist from API 26 on, and without one the notification is not
        // shown there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationHelper.createUpdateChannel()
            NotificationHelper.setUpdateChannelDescription(channel)
            NotificationHelper.enableChannelVibration(channel)
            nm.createNotificationChannel(channel)
        }
        
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("show_update_dialog", true)
        }
        
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later. FLAG_UPDATE_CURRENT
        // keeps the extras of an existing matching PendingIntent up to date.
        val pendingIntent = PendingIntent.getActivity(context, 2028, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        
        val builder = NotificationCompat.Builder(context, "mihome_app_updates")
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        
        val titleStr = "🚀 Có bản cập nhật mới: MiHome Tools v${info.versionName}"
        val spannedTitle = HtmlCompat.fromHtml(titleStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
        builder.setContentTitle(spannedTitle)
        
        val shortText = "Chạm vào để nâng cấp ngay các tính năng tối ưu mới nhất!"
        val spannedShort = HtmlCompat.fromHtml(shortText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        builder.setContentText(spannedShort)
        
        val bigText = "Phiên bản v${info.versionName} đã sẵn sàng.\n\n${info.changelog}\n\n👉 Chạm để nâng cấp ngay!"
        val spannedBig = HtmlCompat.fromHtml(bigText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(spannedBig)
        builder.setStyle(bigStyle)
        
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        
        val notif = builder.build()
        // The fixed id 2028 means each new update notification replaces the previous one instead
        // of stacking.
        nm.notify(2028, notif)
    }
}
