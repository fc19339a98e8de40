package app.listeners

import android.content.Context
import android.content.pm.PackageManager

object ProtectedAppScanner {
    // Các ứng dụng cần bảo vệ khỏi Doze & Millet: danh sách cố định cộng mọi app nhận đẩy FCM
    fun findProtectedPackages(context: Context): List<String> {
        val packages = mutableListOf(
            "org.telegram.messenger",
            "com.zing.zalo",
            "com.facebook.orca",
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf"
        )
        for (info in context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.requestedPermissions?.contains("com.google.android.c2dm.permission.RECEIVE") == true) {
                packages.add(info.packageName)
            }
        }
        return packages.distinct()
    }
}
