/*
 * Fetches remote update info on whichever thread runs this task and hands the outcome to
 * UpdateChecker's main-thread handler. On success it posts an UpdateResultPoster carrying the
 * info, callback and toast flag. On any exception it builds an error message chosen by exception
 * type and posts it in a DonateTask, but only when showToast is set; otherwise a failure is
 * dropped with nothing posted.
 */
package app.listeners;

import android.app.Activity;
import android.os.Handler;

import app.donate.DonateTask;

import app.callback.ResultCallback;

import app.text.StringUtils;

import app.util.IntrinsicsUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public final class UpdateCheckTask implements Runnable {
    public final boolean showToast;
    public final Activity activity;
    public final ResultCallback callback;

    public UpdateCheckTask(Activity activity, StatusTask callback, boolean showToast) {
        this.showToast = showToast;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean showToast = this.showToast;
        ResultCallback callback = this.callback;
        Handler mainHandler = UpdateChecker.mainHandler;
        Activity activity = this.activity;
        IntrinsicsUtil.checkNotNullParameter(activity, "$activity");
        
        try {
            UpdateInfo info = UpdateChecker.fetchRemoteInfo();
            // The result is posted as is, even if null; UpdateResultPoster treats a null info as
            // no update.
            mainHandler.post(new UpdateResultPoster(activity, info, callback, showToast));
        } catch (Exception e) {
            if (showToast) {
                String message;
                // The cause is checked in this order: timeout, then unresolved host, then
                // malformed JSON, then a generic fallback.
                if (e instanceof SocketTimeoutException) {
                    message = "Kết nối máy chủ quá hạn (Timeout). Vui lòng kiểm tra lại mạng.";
                } else if (e instanceof UnknownHostException) {
                    message = "Không có kết nối Internet hoặc không tìm thấy máy chủ updates.example.";
                } else if (e instanceof JSONException) {
                    message = "Dữ liệu máy chủ đang được đồng bộ. Vui lòng thử lại sau giây lát.";
                } else {
                    String errorMessage = e.getMessage();
                    // The exception text is used only when it is non-null and not blank; for
                    // example, an exception with a null message gets the fixed fallback text.
                    message = errorMessage != null && !StringUtils.isNullOrBlank(errorMessage)
                            ? "Lỗi kết nối: " + e.getMessage()
                            : "Không thể kết nối máy chủ kiểm tra cập nhật.";
                }
                mainHandler.post(new DonateTask(activity, 5, message));
            }
        }
    }
}
