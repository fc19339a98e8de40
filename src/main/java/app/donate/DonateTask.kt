/*
 * Runs one of several small jobs picked by taskType, casting the untyped target and argument to
 * the types that job expects. The jobs are: run a queued runnable and then advance its queue, hand
 * a font to a font callback, schedule a delayed ContextTask on the main looper, fetch a supporters
 * list over HTTP with a SharedPreferences cache as fallback, hide a progress bar with a toast, or
 * show a toast on a live activity. A target or argument of the wrong type for the chosen case
 * throws ClassCastException. Case 3 does blocking network I/O, so it has to run off the main
 * thread, and it returns its text through SupportersResultPoster posted to the main looper.
 */
package app.donate

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.profileinstaller.ProfileInstallerInitializer
import app.callback.ResultCallback
import app.handler.HandlerFactory
import app.listeners.SupportersResultPoster
import com.teldalia.tools.MainActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import org.json.JSONArray

class DonateTask(
    val target: Any,
    val taskType: Int,
    val argument: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val queue = target as TaskQueue
                val runnable = argument as Runnable
                try {
                    runnable.run()
                } finally {
                    // The finally block moves the queue on even when the runnable throws, so one
                    // failing job does not stall later ones. The exception still propagates after
                    // runNext.
                    queue.runNext()
                }
            }
            1 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            2 -> {
                val initializer = target as ProfileInstallerInitializer
                val context = argument as Context
                // From API 28 the handler comes from HandlerFactory, which builds an asynchronous
                // main-looper handler. Older versions use a plain Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerFactory.getMainHandler(Looper.getMainLooper())
                    else Handler(Looper.getMainLooper())
                // Random delay of 5 to 6 seconds
                val delay = Random().nextInt(Math.max(1000, 1))
                // Math.max(1000, 1) is always 1000, so nextInt returns 0..999 and the delay is
                // 5000..5999 ms. For example, a roll of 250 gives 5250 ms.
                handler.postDelayed(ContextTask(context, 1), (delay + 5000).toLong())
            }
            3 -> {
                val context = target as Context
                val cb = argument as ResultCallback
                var string: String? = null
                var connection: HttpURLConnection? = null
                try {
                    val url = URL("https://payments.example/api/payos-webhook.php")
                    connection = url.openConnection() as HttpURLConnection
                    // Timeout kết nối và đọc: 4 giây
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.requestMethod = "GET"
                    connection.connect()

                    // Only a 200 response is parsed. Any other code skips to the cached fallback
                    // below.
                    if (connection.responseCode == 200) {
                        val reader = BufferedReader(InputStreamReader(connection.getInputStream(), Charsets.UTF_8))
                        val response = reader.use { it.readText() }
                        try {
                            // Parse array format: [{ name: "", amount: "", time: "" }, ...]
                            val jsonArray = JSONArray(response)
                            val str = StringBuilder()
                            for (i in 0 until jsonArray.length()) {
                                // Array elements that are not JSON objects are skipped without
                                // output.
                                val obj = jsonArray.optJSONObject(i) ?: continue
                                // With a missing amount, the entry shows only the name. For
                                // example, name "A", amount "10" and time "t" give "• A - 10 (t)",
                                // while an empty time drops the parenthesised part.
                                val name = obj.optString("name", "Quý nhân")
                                val amount = obj.optString("amount", "")
                                val time = obj.optString("time", "")

                                if (amount.isNotEmpty()) {
                                    str.append("• ").append(name).append(" - ").append(amount)
                                    if (time.isNotEmpty()) {
                                        str.append(" (").append(time).append(")")
                                    }
                                } else {
                                    // Không có số tiền
                                    str.append("• ").append(name)
                                }
                                // The separator goes between entries only. If the last element is
                                // skipped, a trailing newline can remain, which the trim below
                                // removes.
                                if (i < jsonArray.length() - 1) str.append("\n")
                            }
                            val result = str.toString()
                            val trimmed = result.trim()
                            // An empty array, or a result that is only whitespace, writes nothing
                            // to the cache and falls through to the cached copy.
                            if (trimmed.isNotEmpty()) {
                                // Cache the fetched list to SharedPreferences
                                context.getSharedPreferences("mihome_donate_prefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("supporters_list", trimmed)
                                    .apply()

                                Handler(Looper.getMainLooper()).post(SupportersResultPoster(0, trimmed, cb))
                                // Returning here skips the fallback. The finally block still
                                // disconnects.
                                return
                            }
                        } catch (e: Exception) {
                            // Ignore parsing error
                        }
                    }
                } catch (e: Exception) {
                    // Ignore connection error
                } finally {
                    connection?.disconnect()
                }

                // Nếu lỗi kết nối hoặc không có nội dung (rỗng), lấy từ bộ nhớ cache
                val prefs = context.getSharedPreferences("mihome_donate_prefs", Context.MODE_PRIVATE)
                // The built-in list is returned only when nothing has been cached yet.
                string = prefs.getString("supporters_list",
                    "• 🌟 Đỗ Văn An - 20.000đ (03/10)\n" +
                    "• 🌟 Phạm Thị Lan (Hà Nội) - 50.000đ (03/10)\n" +
                    "• 🌟 Chú Long (K40 Gaming) - 100.000đ (03/10)\n" +
                    "• 🌟 Lý Quang Huy (Xiaomi 14) - 50.000đ (02/10)\n" +
                    "• 🌟 Thanh Tùng (Đà Nẵng) - 20.000đ (02/10)\n" +
                    "• 🌟 Đặng Hữu Phúc (K60 Pro) - 50.000đ (02/10)\n" +
                    "• 🌟 Bùi Gia Khang - 20.000đ (02/10)"
                )

                // This covers a cached value that reads back as null.
                if (string == null) {
                    string = "• 🌟 Đỗ Văn An - 20.000đ (03/10)\n" +
                        "• 🌟 Phạm Thị Lan (Hà Nội) - 50.000đ (03/10)\n" +
                        "• 🌟 Chú Long (K40 Gaming) - 100.000đ (03/10)\n" +
                        "• 🌟 Lý Quang Huy (Xiaomi 14) - 50.000đ (02/10)\n" +
                        "• 🌟 Thanh Tùng (Đà Nẵng) - 20.000đ (02/10)\n" +
                        "• 🌟 Đặng Hữu Phúc (K60 Pro) - 50.000đ (02/10)\n" +
                        "• 🌟 Bùi Gia Khang - 20.000đ (02/10)"
                }

                // Status 1 tells the callback the text came from the cache or the default, while 0
                // above means a fresh download.
                Handler(Looper.getMainLooper()).post(SupportersResultPoster(1, string, cb))
            }
            4 -> {
                val view: View = target as ProgressBar
                val activity = argument as MainActivity
                view.visibility = View.GONE
                Toast.makeText(
                    activity,
                    "Vui lòng quét mã hoặc chuyển khoản theo STK bên dưới",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                val activity = target as Activity
                val msg = argument as String
                // The toast is skipped for an activity that is finishing or already destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
