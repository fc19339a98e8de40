/*
 * Downloads the update package at info.downloadUrl into the app's cache on whichever thread runs
 * it, and reports back through UpdateChecker.mainHandler so UI work happens on the main thread.
 * run streams the response body into a versioned .apk file in 4 KB chunks. While the length is
 * known, it posts a PaymentTask with the percentage after each chunk. At the end it posts a
 * DownloadResultPoster: with the file and tag 2 on success, or with the caught exception and tag 3
 * on any failure.
 */
package app.listeners

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class ApkDownloader(
    val info: UpdateInfo, 
    val activity: Activity, 
    val progressBar: android.widget.ProgressBar, 
    val statusView: TextView, 
    val progressDialog: AlertDialog
) : java.lang.Runnable {
    override fun run() {
        val progressBar = this.progressBar
        val statusView = this.statusView
        val handler = app.listeners.UpdateChecker.mainHandler
        val info = this.info
        val activity = this.activity
        val progressDialog = this.progressDialog
        
        try {
            val url = URL(info.downloadUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15000 // Timeout kết nối 15s
            connection.readTimeout = 20000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) MiHomeTools/1.4.7")
            connection.connect()
            
            val fileLength = connection.contentLength
            // externalCacheDir is null when external storage is unavailable, so the internal cache
            // directory is used instead.
            val cacheDir = activity.externalCacheDir ?: activity.cacheDir
            val file = java.io.File(cacheDir, "MiHome_Tools_v${info.versionName}.apk")
            // Any leftover file for the same versionName is removed first, so the download starts
            // from an empty file.
            if (file.exists()) {
                file.delete()
            }
            
            val inputStream = connection.inputStream
            val outputStream = FileOutputStream(file)
            
            val buffer = ByteArray(4096)
            var total = 0L
            var bytesRead: Int

            try {
                while (true) {
                    bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) { // java.io.InputStream.read trả về -1
                        break
                    }
                    total += bytesRead.toLong()
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // posted. For example, 2048 of 8192 bytes gives (2048*100)/8192 = 25.
                    if (fileLength > 0) { // Kiểm tra tồn tại dung lượng header content-length
                        val progress = ((total * 100) / fileLength).toInt()
                        handler.post(app.payment.PaymentTask(progress, 3, progressBar, statusView)) // Cập nhật thanh tải
                    }
                    outputStream.write(buffer, 0, bytesRead)
                }

                outputStream.flush()
            } finally {
                outputStream.close()
                inputStream.close()
                connection.disconnect()
            }
            
            // Tải xong: chuyển file về UI thread xử lý
            handler.post(DownloadResultPoster(progressDialog, activity, file, 2))
            
        } catch (e: Exception) {
            // Đẩy ngoại lệ về UI thread xử lý
            handler.post(DownloadResultPoster(progressDialog, activity, e, 3))
        }
    }
}
