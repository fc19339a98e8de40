/*
 * Three Shizuku callbacks that all end in MainActivity.updateShizukuStatus, so the screen re-reads
 * Shizuku state whenever the binder arrives, the binder dies, or a permission request returns.
 */
package app.listeners

import android.content.pm.PackageManager
import android.widget.Toast
import com.teldalia.tools.MainActivity
import rikka.shizuku.Shizuku

class BinderReceivedListener(val activity: MainActivity) : Shizuku.OnBinderReceivedListener {
    override fun onBinderReceived() {
        activity.updateShizukuStatus()
    }
}

class BinderDeadListener(val activity: MainActivity) : Shizuku.OnBinderDeadListener {
    override fun onBinderDead() {
        activity.updateShizukuStatus()
    }
}

class PermissionResultListener(val activity: MainActivity) : Shizuku.OnRequestPermissionResultListener {
    override fun onRequestPermissionResult(requestCode: Int, grantResult: Int) {
        // Any result other than PERMISSION_GRANTED gets the refusal message, and the status
        // refresh runs either way.
        val message = if (grantResult == PackageManager.PERMISSION_GRANTED) "✅ Đã cấp quyền Shizuku cho MiHome Tools!"
            else "❌ Quyền Shizuku đã bị từ chối"
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        activity.updateShizukuStatus()
    }
}
