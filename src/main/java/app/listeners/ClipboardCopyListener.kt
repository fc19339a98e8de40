/*
 * Copies the text held in a shared mutable holder to the system clipboard on click and shows a
 * short toast with it; the action code only picks the clip label and the toast wording.
 */
package app.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.teldalia.tools.MainActivity
import kotlin.jvm.internal.Ref

class ClipboardCopyListener(
    val activity: MainActivity,
    val transfer: Ref.ObjectRef<String>,
    val action: Int
) : View.OnClickListener {
    /**
     * transfer.element is read at click time, so the value copied is whatever the holder contains
     * then.
     */
    override fun onClick(v: View?) {
        val ctx = activity
        when (action) {
            // Only 0 takes this branch; any other value, such as 1 or -5, uses the second label.
            0 -> {
                val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("STK ACB", transfer.element)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(ctx, "Đã sao chép STK: ${transfer.element}", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Nội dung chuyển khoản", transfer.element)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(ctx, "Đã sao chép nội dung: ${transfer.element}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
