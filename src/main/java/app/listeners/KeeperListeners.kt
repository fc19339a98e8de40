package app.listeners

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import com.teldalia.tools.KeeperService
import com.teldalia.tools.MainActivity

class PreferenceToggleListener(
    val prefs: SharedPreferences,
    val activity: MainActivity,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> { // Công tắc dịch vụ duy trì
                // refreshKeeperStatus đặt công tắc theo trạng thái dịch vụ: khi đã khớp thì không làm gì,
                // để một lần bật không bị hủy trước khi dịch vụ kịp chạy
                if (isChecked == KeeperService.isRunning) return
                prefs.edit().putBoolean("service_enabled", isChecked).apply()
                if (isChecked) {
                    activity.startKeeperService(prefs.getInt("interval_minutes", 10))
                } else {
                    activity.stopService(Intent(activity, KeeperService::class.java))
                }
                activity.refreshKeeperStatus()
            }
            else -> prefs.edit().putBoolean("night_mode", isChecked).apply()
        }
    }
}

class ToggleListener(val kind: Int, val prefs: SharedPreferences) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val key = if (kind == 0) "network_trigger" else "screen_trigger"
        prefs.edit().putBoolean(key, isChecked).apply()
    }
}

class IntervalSelectListener(val activity: MainActivity, val prefs: SharedPreferences) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val minutes = activity.intervalOptions[position]
        prefs.edit().putInt("interval_minutes", minutes).apply()
        if (KeeperService.isRunning) {
            activity.startKeeperService(minutes)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

class PeriodicRefreshRunnable(val kind: Int, val activity: MainActivity) : Runnable {
    override fun run() {
        when (kind) {
            1 -> { // Cập nhật trạng thái mỗi giây
                activity.refreshKeeperStatus()
                activity.handler.postDelayed(this, 1000L)
            }
            else -> { // Mỗi 30 phút: kiểm tra cập nhật và báo cáo sử dụng
                activity.lastRefreshMillis = System.currentTimeMillis()
                UpdateChecker.checkForUpdate(activity, StatusTask(2, activity), false)
                UsageReporter.report(activity)
                activity.handler.postDelayed(this, 1800000L)
            }
        }
    }
}
