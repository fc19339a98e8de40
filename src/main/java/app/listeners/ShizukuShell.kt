package app.listeners

import android.content.pm.PackageManager
import moe.shizuku.server.IShizukuService
import rikka.shizuku.Shizuku

fun hasShizukuPermission(): Boolean = try {
    Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
} catch (e: Throwable) {
    false
}

// Chạy lệnh shell trong tiến trình từ xa của Shizuku và chờ nó kết thúc; trả về mã thoát (-1 khi lỗi)
fun runShellCommand(command: String): Int = try {
    IShizukuService.Stub.asInterface(Shizuku.getBinder())
        .newProcess(arrayOf("sh", "-c", command), null, null)
        .waitFor()
} catch (e: Exception) {
    -1
}
