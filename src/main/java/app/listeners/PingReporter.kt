/*
 * Sends a one-off usage ping on a background IO coroutine. It collects an install id, device
 * model, brand, OS release, a mode label and a stored run count, URL-encodes them into a GET
 * query, and writes last_ping_time to the given prefs only on a 200 reply. Exceptions are
 * swallowed, so a failed ping leaves the timestamp unchanged.
 */
package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rikka.shizuku.Shizuku

fun pingReporter(context: Context, prefs: SharedPreferences, currentTime: Long) {
    // The function returns at once; the caller gets no result or completion signal.
    CoroutineScope(Dispatchers.IO).launch {
        var conn: HttpURLConnection? = null
        try {
            val id = UsageReporter.getInstallId(context)
            val rawModel = Build.MODEL ?: "Xiaomi"
            val rawBrand = Build.MANUFACTURER ?: "Xiaomi"
            val rawOS = "Android ${Build.VERSION.RELEASE}"
            
            // Shizuku calls can throw when its binder is absent, so any Throwable counts as
            // unavailable.
            val shizukuAlive = try {
                Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
            } catch(ex: Throwable) { false }
            
            val currentState = context.getSharedPreferences("mihome_app_settings", Context.MODE_PRIVATE)
                                      .getBoolean("service_enabled", true)
            // Shizuku availability wins over the stored flag: a live binder with permission gives
            // SHIZUKU even if service_enabled is false.
            val activeMode = if (shizukuAlive) "SHIZUKU" else if (currentState) "FCM_ULTRA" else "INACTIVE"
            
            val statsPrefs = context.getSharedPreferences("mihome_stats_prefs", Context.MODE_PRIVATE)
            val totalRuns = statsPrefs.getInt("total_runs", 0)
            
            // Values are encoded because they can hold spaces, e.g. "Android 14" becomes
            // "Android+14".
            val encodedId = URLEncoder.encode(id, "UTF-8")
            val encodedModel = URLEncoder.encode(rawModel, "UTF-8")
            val encodedBrand = URLEncoder.encode(rawBrand, "UTF-8")
            val encodedOS = URLEncoder.encode(rawOS, "UTF-8")
            val encodedVer = URLEncoder.encode("1.4.7", "UTF-8")
            val encodedMode = URLEncoder.encode(activeMode, "UTF-8")

            val urlString = "https://tools-server.example/tools/ping.php" +
                    "?id=$encodedId&model=$encodedModel&brand=$encodedBrand&os=$encodedOS&ver=$encodedVer&mode=$encodedMode&pings=$totalRuns"

            val url = URL(urlString)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("User-Agent", "MiHomeTools/1.4.7 ($rawModel; $rawOS)")

            // Only a confirmed 200 advances the timestamp.
            if (conn.responseCode == 200) {
                prefs.edit().putLong("last_ping_time", currentTime).apply()
            }
        } catch (e: Exception) {
        } finally {
            // Runs on success and failure; conn stays null if the failure came before opening.
            conn?.disconnect()
        }
    }
}
