/*
 * Runs one job picked by taskType. It can forward value and argument to a ValueForwarder's
 * delegate or to a ValueReceiver, request payment details from a server, or show a progress value.
 * The payment case does blocking network I/O off the main thread. It always produces a
 * PaymentInfo, either from the server or from a static fallback, and posts it with
 * PaymentResultPoster to the main looper. The isDirect flag is 0 when the server answered and 1
 * when the fallback was used.
 */
package app.payment

import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import app.callback.ResultCallback
import app.listeners.PaymentInfo
import app.listeners.PaymentResultPoster

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

class PaymentTask(
    val value: Int,
    val taskType: Int,
    val target: Any,
    val argument: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> (target as ValueForwarder).delegate.deliver(value, argument)
            1 -> (target as ValueReceiver).deliver(value, argument)
            2 -> {
                val name = target as String
                val cb = argument as ResultCallback
                var success = false
                var infoData: PaymentInfo? = null
                var connection: HttpURLConnection? = null

                try {
                    // The name is URL-encoded so that spaces or '&' cannot break the query. The
                    // amount is the raw integer value.
                    val url = URL("https://payments.example/api/create-payment.php?name=${URLEncoder.encode(name, "UTF-8")}&amount=$value")
                    connection = url.openConnection() as HttpURLConnection
                    // Timeout kết nối và đọc: 4 giây
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.requestMethod = "GET"
                    connection.connect()

                    if (connection.responseCode == 200) {
                        val reader = BufferedReader(InputStreamReader(connection.getInputStream(), Charsets.UTF_8))
                        val response = reader.use { it.readText() }
                        val json = JSONObject(response)
                        // success is set only when the JSON carries success=true. A missing qrUrl,
                        // accountNumber, accountName or description then throws JSONException,
                        // which the catch below turns into the fallback.
                        if (json.optBoolean("success", false)) {
                            success = true
                            infoData = PaymentInfo(
                                qrUrl = json.getString("qrUrl"),
                                bank = "Ngân hàng ACB",
                                acc = json.getString("accountNumber"),
                                name = json.getString("accountName"),
                                amt = value,
                                cnt = json.getString("description")
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including a non-200 code (which leaves success false), leads to
                    // the fallback.
                    success = false
                } finally {
                    connection?.disconnect()
                }

                if (!success) {
                    // Fallback: static VietQR image when the API fails
                    var descText = name.trim()
                    // A blank or whitespace-only name is replaced by a fixed default text, both
                    // for the description and for the QR addInfo parameter.
                    if (descText.isEmpty()) descText = "QUY NHAN UNG HO"

                    var pureName = name.trim()
                    if (pureName.isEmpty()) pureName = "QUY NHAN UNG HO"

                    val qrUrl = "https://img.vietqr.io/image/acb-0001234-compact2.png?amount=$value&addInfo=${URLEncoder.encode(pureName, "UTF-8")}&accountName=${URLEncoder.encode("ĐỖ VĂN AN", "UTF-8")}"
                    infoData = PaymentInfo(qrUrl, "ACB (Á Châu)", "0001234", "ĐỖ VĂN AN", value, descText)
                }

                // infoData is non-null here, because either the success path or the fallback
                // branch assigned it.
                val finalInfo = infoData!!
                val isDirect = if (success) 0 else 1
                Handler(Looper.getMainLooper()).post(PaymentResultPoster(cb, finalInfo, isDirect))
            }
            else -> {
                val bar = target as ProgressBar
                val view = argument as TextView
                // For example, value 45 sets the bar to 45 and the label to "45%". Both are view
                // updates, so this case has to run on the UI thread.
                bar.progress = value
                view.text = "$value%"
            }
        }
    }
}
