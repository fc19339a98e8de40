/*
 * Routes asynchronous results back into MainActivity by kind. Update results refresh the banner,
 * and kinds 1 and 2 also post an update notification; kind 3 opens the donation payment dialog;
 * kind 7 fills the supporters text. The payment dialog appears at once, while its QR image is
 * downloaded on a background thread and set through the main handler.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.ResultCallback;

import app.donate.DonateTask;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.teldalia.tools.MainActivity;
import com.teldalia.tools.R;

import java.io.InputStream;
import java.net.URL;

import kotlin.jvm.internal.Ref;

public final class StatusTask implements ResultCallback {
    public final int kind;
    public final MainActivity activity;

    public StatusTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        MainActivity activity = this.activity;
        // Each case casts result unchecked, so a kind paired with the wrong result type throws
        // ClassCastException; any unlisted kind, such as 0 or 4, takes the banner-only default.
        switch (this.kind) {
            case 1:
            case 2:
                activity.showUpdateBanner((UpdateInfo) result);
                UpdateChecker.showUpdateNotification(activity, (UpdateInfo) result);
                return;
            case 3:
                showPaymentDialog((PaymentInfo) result);
                return;
            case 7:
                activity.binding.supportersText.setText((String) result);
                return;
            default:
                activity.showUpdateBanner((UpdateInfo) result);
        }
    }

    public final void showPaymentDialog(PaymentInfo info) {
        MainActivity activity = this.activity;
        // A null parent is fine here because the dialog supplies the container through setView.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.payment_layout, null);
        ImageView qrImage = dialogView.findViewById(R.id.ivPaymentQr);
        ProgressBar qrProgress = dialogView.findViewById(R.id.pbPaymentQr);
        ((TextView) dialogView.findViewById(R.id.tvPaymentBank)).setText("Ngân hàng: " + info.getBank());
        ((TextView) dialogView.findViewById(R.id.tvPaymentAccount)).setText("Số tài khoản: " + info.getAcc());
        ((TextView) dialogView.findViewById(R.id.tvPaymentName)).setText("Chủ tài khoản: " + info.getName());
        // Positive amounts use default-locale grouping, then commas become dots: with comma
        // grouping 50000 gives "50,000" then "50.000đ"; zero or less shows the enter-in-bank-app
        // text.
        String amountText = info.getAmt() > 0 ? String.format("%,d", info.getAmt()).replace(',', '.') + "đ" : "Tự nhập trong app ngân hàng";
        ((TextView) dialogView.findViewById(R.id.tvPaymentAmount)).setText("Số tiền: " + amountText);
        ((TextView) dialogView.findViewById(R.id.tvPaymentContent)).setText("Nội dung: " + info.getCnt());
        // Each copy button gets its own Ref holder with the value captured now; the last argument
        // tells ClipboardCopyListener which of the two buttons it serves.
        Ref.ObjectRef<String> account = new Ref.ObjectRef<>();
        account.element = info.getAcc();
        dialogView.findViewById(R.id.btnCopyAccount).setOnClickListener(new ClipboardCopyListener(activity, account, 0));
        Ref.ObjectRef<String> content = new Ref.ObjectRef<>();
        content.element = info.getCnt();
        dialogView.findViewById(R.id.btnCopyContent).setOnClickListener(new ClipboardCopyListener(activity, content, 1));
        // The close button has a null listener, so it only dismisses the dialog.
        new MaterialAlertDialogBuilder(activity)
                .setTitle("☕ Ủng hộ MiHome Tools")
                .setView(dialogView)
                .setPositiveButton("Đóng", null)
                .show();
        // The download runs off the UI thread; try-with-resources closes the stream even when
        // decoding throws.
        new Thread(() -> {
            try (InputStream stream = new URL(info.getQrUrl()).openStream()) {
                Bitmap qrBitmap = BitmapFactory.decodeStream(stream);
                // A null bitmap or any exception is dropped silently, leaving the dialog without a
                // QR image and the progress bar untouched.
                if (qrBitmap != null) {
                    // View updates must happen on the main thread; this may run after the user has
                    // already closed the dialog.
                    UpdateChecker.mainHandler.post(() -> {
                        qrImage.setImageBitmap(qrBitmap);
                        new DonateTask(qrProgress, 4, activity).run();
                    });
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
