/*
 * Validates the donation form, then starts the payment request on its own thread. With the
 * fixed-amount option checked, the amount must be a positive whole number; otherwise it stays 0.
 */
package app.listeners

import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.payment.PaymentTask
import com.google.android.material.textfield.TextInputEditText
import com.teldalia.tools.MainActivity

class DonateClickListener(
    val etAmount: TextInputEditText,
    val rbFixed: RadioButton,
    val rbVariable: RadioButton,
    val dialog: AlertDialog,
    val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        var amount = 0
        if (rbFixed.isChecked) {
            // toIntOrNull gives null for empty, non-numeric or beyond-Int text such as "abc" or
            // "9999999999", so it becomes 0 and hits the toast.
            amount = etAmount.text?.toString()?.trim()?.toIntOrNull() ?: 0
            if (amount <= 0) {
                Toast.makeText(activity, "Vui lòng nhập số tiền muốn ủng hộ", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Số tiền tùy chọn: gửi 0 để người ủng hộ tự nhập trong app ngân hàng
        dialog.dismiss()
        // StatusTask kind 3 later casts the result to PaymentInfo and opens the payment dialog.
        Thread(PaymentTask(amount, 2, "", StatusTask(3, activity))).start()
    }
}
