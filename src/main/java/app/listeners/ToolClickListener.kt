/*
 * Turns taps on the tool screen's buttons into actions, with one listener instance per button and
 * the integer `action` choosing the branch. The branches list scanned packages, open external
 * pages and system settings, run the donation and update dialogs, test vibration, ringtone and
 * notifications, and toggle a guide card. Two branches drive Shizuku: one requests its permission,
 * and once it is granted the same branch runs a batch of shell commands. Every branch runs on the
 * main thread inside `onClick` and works through the shared `MainActivity`, using its `binding`,
 * `refreshStats` and `updateShizukuStatus`.
 */
package app.listeners

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.teldalia.tools.MainActivity
import com.teldalia.tools.R
import rikka.shizuku.Shizuku

/**
 * `activity` is the only context and UI owner here. Branches use it both as a plain `Context` and
 * for its view binding, so the listener must not outlive the activity it was built with.
 */
class ToolClickListener(val action: Int, val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val ctx = activity
        when (action) {
            0 -> { // Danh sách ứng dụng đã quét
                // The label lookup throws for a package that is not installed, which is why each
                // package is wrapped in try/catch. A package that fails still appears in the list,
                // with a fallback name.
                val protectedPkgs = ProtectedAppScanner.findProtectedPackages(ctx)
                val pm = ctx.packageManager
                val items = protectedPkgs.map { pkg ->
                    val label = try {
                        val info = pm.getApplicationInfo(pkg, 0)
                        pm.getApplicationLabel(info).toString()
                    } catch (e: Exception) {
                        // The fallback maps a few well-known package names to readable names. Any
                        // other package shows its raw package name as the label.
                        when (pkg) {
                            "org.telegram.messenger" -> "Telegram"
                            "com.zing.zalo" -> "Zalo"
                            "com.facebook.orca" -> "Messenger"
                            "com.android.vending" -> "Google Play Store"
                            "com.google.android.gms" -> "Google Play Services"
                            "com.google.android.gsf" -> "Google Services Framework"
                            else -> pkg
                        }
                    }
                    ScannedAppInfo(pkg, label)
                }

                // Each line is numbered from 1; for example, the first item becomes "1. Label
                // (package.name)", and the lines are joined with newlines into a single message.
                val itemList = items.mapIndexed { index, item ->
                    "${index + 1}. ${item.appName} (${item.packageName})"
                }.joinToString("\n")

                MaterialAlertDialogBuilder(ctx)
                    .setTitle("📱 Ứng dụng đã quét (${items.size} app)")
                    .setMessage("MiHome Tools đã tìm thấy ${items.size} ứng dụng trên máy để đưa vào danh sách bảo vệ Doze & Millet:\n\n$itemList")
                    .setPositiveButton("Đã hiểu", null)
                    .show()
            }
            1 -> { // Link Blog
                try {
                    // `startActivity` throws when no app can handle a VIEW intent for the URI. The
                    // catch turns that into a short toast instead of a crash.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, "https://tools-blog.example/fix-notifications.html".toUri()))
                } catch (e: Exception) {
                    Toast.makeText(ctx, "Không thể mở trình duyệt", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> { // Facebook Tác giả
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, "https://facebook.com/example.profile".toUri()))
                } catch (e: Exception) {
                    Toast.makeText(ctx, "Không thể mở trình duyệt", Toast.LENGTH_SHORT).show()
                }
            }
            3 -> { // Dialog ủng hộ tác giả
                // The layout is inflated with a null parent because the alert dialog, not a view
                // group, ends up hosting it.
                val dialogView = activity.layoutInflater.inflate(R.layout.donate_layout, null)
                val etAmount = dialogView.findViewById<TextInputEditText>(R.id.etDonationAmount)
                val rbFixed = dialogView.findViewById<RadioButton>(R.id.rbFixed)
                val rbVariable = dialogView.findViewById<RadioButton>(R.id.rbVariable)
                val btnConfirm = dialogView.findViewById<View>(R.id.btnConfirmDonate)

                // The dialog is created without being shown so the listener below can receive a
                // reference to it before it appears.
                val donateDialog = MaterialAlertDialogBuilder(activity)
                    .setView(dialogView)
                    .create()

                // The confirm button gets the amount field, both radio buttons and the dialog, so
                // all donation handling lives in `DonateClickListener`.
                btnConfirm.setOnClickListener(DonateClickListener(etAmount, rbFixed, rbVariable, donateDialog, activity))
                donateDialog.show()
            }
            4 -> { // Kiểm tra cập nhật
                // The action code 4 is passed to `StatusTask` so the callback knows which button
                // started the check. `manualCheck = true` marks the check as user-initiated.
                UpdateChecker.checkForUpdate(ctx, StatusTask(4, activity), manualCheck = true)
            }
            5 -> { // Hiển thị bản cập nhật đã lưu, nếu chưa có thì kiểm tra cập nhật
                // When an earlier check has cached its result, the dialog opens immediately
                // without another check. Otherwise this branch behaves like branch 4 but tags the
                // task with 5.
                val cached = UpdateChecker.cachedInfo
                if (cached != null) {
                    UpdateChecker.showUpdateDialog(ctx, cached)
                } else {
                    UpdateChecker.checkForUpdate(ctx, StatusTask(5, activity), manualCheck = true)
                }
            }
            6 -> { // Gửi tín hiệu nhịp tim GMS Ping
                // The result of `sendGmsNudge` is not checked, so the toast appears whatever the
                // nudge did. The stats are then refreshed to show any change.
                sendGmsNudge(ctx)
                Toast.makeText(ctx, "⚡ Đã gửi nhịp tim GMS & Reconnect FCM!", Toast.LENGTH_SHORT).show()
                activity.refreshStats()
            }
            7 -> { // Mở GCM Diagnostics (*#*#426#*#*)
                try {
                    val intent = Intent().apply {
                        // An explicit class name targets a component in another package. If it is
                        // missing or not exported, `startActivity` throws and the toast tells the
                        // user to dial the code instead.
                        setClassName("com.google.android.gms", "com.google.android.gms.gcm.GcmDiagnostics")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(ctx, "Không thể mở trực tiếp. Hãy quay số: *#*#426#*#* trên bàn phím gọi điện!", Toast.LENGTH_LONG).show()
                }
            }
            8 -> { // Menu Khởi động
                // The candidates are ordered from most specific to most generic, ending with this
                // app's own details page in standard settings, which is expected to exist on any
                // device.
                val intents = listOf(
                    Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                    Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT),
                    Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings")),
                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData("package:${ctx.packageName}".toUri())
                )
                // Each intent is tried in turn, and `break` stops at the first one that launches.
                // If all four throw, nothing is shown to the user.
                for (intent in intents) {
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ctx.startActivity(intent)
                        break
                    } catch (ignored: Exception) {
                        // Thử cái tiếp theo
                    }
                }
            }
            9 -> { // Nút Mở Cài đặt Thông Báo
                openNotificationSettings(ctx)
            }
            10 -> { // Test thông báo chuông & rung thực tế
                try {
                    // 1. Rung thiết bị trực tiếp
                    val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On API 31 and later the default vibrator comes from `VibratorManager`.
                        // If that service is unavailable, it falls back to the legacy vibrator
                        // service, and a null result skips vibration through the safe calls.
                        val vm = ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                        vm?.defaultVibrator ?: (ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                    } else {
                        @Suppress("DEPRECATION")
                        ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The pattern alternates off and on times in ms: 0 ms wait, 250 ms buzz,
                        // 150 ms pause, 250 ms buzz. The repeat index -1 plays it once.
                        v?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1))
                    } else {
                        @Suppress("DEPRECATION")
                        v?.vibrate(longArrayOf(0, 250, 150, 250), -1)
                    }

                    // 2. Phát chuông thông báo mặc định qua RingtoneManager
                    val alarmSound = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)
                    // `getRingtone` can return null when no default sound resolves, hence the safe
                    // call on `play`.
                    val r = android.media.RingtoneManager.getRingtone(ctx.applicationContext, alarmSound)
                    r?.play()

                    // 3. Phát thông báo mẫu
                    val notifManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Channels exist only from API 26. Creating a channel whose id already exists
                    // does not change its importance or vibration, so later edits to these
                    // settings will not reach devices that already have the channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channel = NotificationChannel("mihome_test_notification", "Kiểm tra Thông báo Tối ưu", NotificationManager.IMPORTANCE_HIGH).apply {
                            description = "Kênh kiểm tra âm thanh và rung của hệ thống In-App"
                            enableLights(true)
                            enableVibration(true)
                            vibrationPattern = longArrayOf(0, 250, 150, 250)
                        }
                        notifManager.createNotificationChannel(channel)
                    }
                    // The builder uses the same channel id as above. Below API 26 the id is
                    // ignored and `PRIORITY_HIGH` governs how the notification is shown.
                    val builder = NotificationCompat.Builder(ctx, "mihome_test_notification")
                    val notification = builder.apply {
                        setContentTitle("🔔 MiHome Tools - Kiểm tra thông báo")
                        setContentText("Kênh âm thanh và rung thông báo của máy đang hoạt động rất tốt!")
                        setSmallIcon(android.R.drawable.ic_dialog_info)
                        setPriority(NotificationCompat.PRIORITY_HIGH)
                        setAutoCancel(true)
                    }.build()
                    // Posting with a fixed id replaces the previous test notification instead of
                    // stacking a new one on each tap.
                    notifManager.notify(2027, notification)
                    
                    Toast.makeText(ctx, "🔔 Đã kích hoạt Rung & Chuông thông báo thành công!", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // Any failure in the three steps lands here. Steps that ran before the
                    // exception, such as the vibration, are not undone.
                    Toast.makeText(ctx, "Lỗi kiểm tra thông báo: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            11 -> { // Ẩn/hiện hướng dẫn tối ưu HyperOS
                // This reads visibility before flipping it, so a visible card becomes GONE.
                activity.binding.cardSteps.visibility = if (activity.binding.cardSteps.isVisible) View.GONE else View.VISIBLE
                // The label is chosen after the flip. Hiding the card therefore gives the "XEM …
                // ▼" text, and showing it gives "ẨN … ▲".
                activity.binding.toolButton11.text = if (activity.binding.cardSteps.isVisible) "📖 ẨN HƯỚNG DẪN TỐI ƯU HYPEROS ▲" else "📖 XEM HƯỚNG DẪN TỐI ƯU HYPEROS ▼"
            }
            12 -> { // Cấp quyền Shizuku / Bật dịch vụ
                // Any throwable from `pingBinder` is treated as "not running", so a missing or
                // unbound Shizuku service never crashes the click.
                val isBinderAlive = try { Shizuku.pingBinder() } catch (e: Throwable) { false }
                if (!isBinderAlive) {
                    Toast.makeText(ctx, "Shizuku chưa chạy trên máy! Hãy mở app Shizuku để bật dịch vụ.", Toast.LENGTH_LONG).show()
                    try {
                        // Thử khởi chạy Shizuku app nếu có cài đặt, nếu không thì mở trang web Shizuku
                        val shizukuIntent = ctx.packageManager.getLaunchIntentForPackage("moe.shizuku.privileged.api")
                        // `getLaunchIntentForPackage` returns null when the Shizuku app is not
                        // installed, and the Elvis operator then falls back to opening its web
                        // page.
                        ctx.startActivity(shizukuIntent?: Intent(Intent.ACTION_VIEW, "https://shizuku.rikka.app".toUri()))
                    } catch (ignored: Exception) {}
                    // This return ends `onClick` early, so neither the permission request nor the
                    // command batch runs until the binder responds.
                    return
                }

                if (!hasShizukuPermission()) {
                    try {
                        if (Shizuku.pingBinder()) {
                            // The toast below is shown whether or not the request was actually
                            // sent. The user grants access in Shizuku's own window, and the grant
                            // is not awaited here.
                            Shizuku.requestPermission(3001)
                        }
                    } catch (e: Throwable) {}
                    Toast.makeText(ctx, "Vui lòng bấm 'Cho phép' trên cửa sổ Shizuku", Toast.LENGTH_SHORT).show()
                } else {
                    // The `run` block yields a pair of success and protected-package count;
                    // `return@run` leaves only the block, with `false to 0`.
                    val executeResult = run {
                        if (!hasShizukuPermission()) return@run false to 0
                        val pkgs = ProtectedAppScanner.findProtectedPackages(ctx)
                        
                        // Kết hợp lệnh bảo vệ triệt để ngầm qua Shizuku
                        val baseCmds = mutableListOf<String>()
                        
                        // 1. Vô hiệu hóa Greezer và bảo vệ GMS
                        baseCmds.add("dumpsys greezer IM GMS disable")
                        // These global commands come first and are added once per run, independent
                        // of how many packages were found.
                        baseCmds.add("dumpsys greezer LM add com.google.android.gms")
                        // All packages go into one comma-separated setting value, for example
                        // "a.b,c.d" for two packages, so each run replaces the whole list.
                        baseCmds.add("settings put system MILLET_NO_RESTRICT_APP ${pkgs.joinToString(",")}")
                        baseCmds.add("device_config put activity_manager cloud_lowlatency_whitelist +com.google.android.gms")
                        baseCmds.add("device_config put activity_manager millet_white +com.google.android.gms")
                        
                        // Each protected package adds five commands. The total is 9 + 5n; for
                        // example, 3 packages give 5 + 15 + 4 = 24 commands.
                        pkgs.forEach { pkg ->
                            baseCmds.add("cmd appops set $pkg AUTO_REVOKE_PERMISSIONS_IF_UNUSED ignore")
                            baseCmds.add("cmd appops set $pkg RUN_IN_BACKGROUND allow")
                            baseCmds.add("cmd appops set $pkg RUN_ANY_IN_BACKGROUND allow")
                            baseCmds.add("dumpsys deviceidle whitelist +$pkg")
                            baseCmds.add("am set-standby-bucket $pkg active")
                        }
                        
                        // 2. GMS Heartbeat & Nudge
                        baseCmds.add("am broadcast -a com.google.android.intent.action.GCM_RECONNECT -p com.google.android.gms")
                        baseCmds.add("am broadcast -a com.google.android.intent.action.GTALK_HEARTBEAT -p com.google.android.gms")
                        baseCmds.add("am broadcast -a com.google.android.intent.action.MCS_HEARTBEAT -p com.google.android.gms")
                        baseCmds.add("am broadcast -a android.server.checkin.CHECKIN -p com.google.android.gms")
                        
                        // Commands run one after another. Their results are not inspected, so
                        // `success` only reflects that the permission check passed.
                        baseCmds.forEach { runShellCommand(it) }
                        true to pkgs.size
                    }

                    val success = executeResult.first
                    val count = executeResult.second
                    if (success) {
                        // `count` is the number of scanned packages, and the same number is
                        // written into the Millet status line.
                        Toast.makeText(ctx, "✅ Đã tối ưu sâu thành công! Bảo vệ $count ứng dụng và vô hiệu hóa Greezer.", Toast.LENGTH_LONG).show()
                        activity.binding.tvMilletStatus.text = "⚡ Millet & Doze Whitelist: ĐÃ CẤP QUYỀN ($count ỨNG DỤNG)"
                    } else {
                        Toast.makeText(ctx, "Không thể thực thi lệnh Shizuku. Kiểm tra 'Gỡ lỗi USB (Cài đặt bảo mật)'!", Toast.LENGTH_SHORT).show()
                    }
                    // The Shizuku status is refreshed in both the success and the failure case.
                    activity.updateShizukuStatus()
                }
            }
            else -> { // Nút Cách sử dụng Shizuku A-Z
                // The `else` branch catches every action value not matched above, not only the
                // guide button.
                MaterialAlertDialogBuilder(ctx)
                    .setTitle("Hướng dẫn kích hoạt Shizuku (A-Z)")
                    .setMessage("🚀 CÁCH KÍCH HOẠT SHIZUKU KHÔNG CẦN MÁY TÍNH:\n\n" +
                            "1️⃣ BƯỚC 1: BẬT TÙY CHỌN NHÀ PHÁT TRIỂN\n" +
                            "• Vào Cài đặt ➜ Giới thiệu điện thoại ➜ Bấm 7 lần liên tục vào dòng 'Phiên bản OS / MIUI'.\n\n" +
                            "2️⃣ BƯỚC 2: BẬT GỠ LỖI KHÔNG DÂY (Yêu cầu kết nối Wi-Fi)\n" +
                            "• Vào Cài đặt bổ sung ➜ Tùy chọn nhà phát triển.\n" +
                            "• Bật 'Gỡ lỗi USB'.\n" +
                            "• Bật 'Gỡ lỗi không dây' (Wireless Debugging).\n" +
                            "• Bật 'Gỡ lỗi USB (Cài đặt bảo mật)' (Nếu có).\n\n" +
                            "3️⃣ BƯỚC 3: GHÉP NỐI VỚI SHIZUKU\n" +
                            "• Mở app Shizuku ➜ Bấm mục 'Ghép nối' (Pairing).\n" +
                            "• Bấm 'Tùy chọn nhà phát triển' ➜ Chọn 'Ghép nối bằng mã ghép nối'.\n" +
                            "• Nhập mã 6 số hiển thị trên thông báo vào Shizuku.\n\n" +
                            "4️⃣ BƯỚC 4: BẮT ĐẦU DỊCH VỤ\n" +
                            "• Quay lại app Shizuku ➜ Bấm 'Bắt đầu' (Start).\n\n" +
                            "5️⃣ BƯỚC 5: TỐI ƯU TRÊN MIHOME TOOLS\n" +
                            "• Mở lại MiHome Tools ➜ Bấm 'CẤP QUYỀN SHIZUKU'.\n" +
                            "• Bấm '⚡ 1-CHẠM TỐI ƯU SÂU TOÀN DIỆN (ADB)' là hoàn tất 100%!")
                    .setPositiveButton("Mở Cài Đặt Nhà Phát Triển") { _, _ ->
                        try { ctx.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)) } catch (e: Exception) {
                            // If the developer settings screen cannot open, general settings is
                            // tried next. A failure there is ignored silently.
                            try { ctx.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS)) } catch (e2: Exception) {}
                        }
                    }
                    .setNeutralButton("Tải Shizuku (CH Play)") { _, _ ->
                        try { ctx.startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=moe.shizuku.privileged.api".toUri())) } catch (e: Exception) {}
                    }
                    .setNegativeButton("Đã hiểu", null)
                    .show()
            }
        }
    }
}
