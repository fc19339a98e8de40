/*
 * Runnable that hands a stored PaymentInfo to a ResultCallback when it is run, so the delivery can
 * be queued and performed later on whatever thread runs it.
 */
package app.listeners;

import app.callback.ResultCallback;

import app.util.IntrinsicsUtil;

public final class PaymentResultPoster implements Runnable {
    public final int kind;
    public final PaymentInfo info;
    public final ResultCallback callback;

    public PaymentResultPoster(ResultCallback callback, PaymentInfo info, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PaymentInfo info = this.info;
        ResultCallback callback = this.callback;
        // Both branches make the same call; kind only changes the name given to the null check on
        // info, $payInfo for 0 and $fallbackInfo for any other value.
        switch (kind) {
            case 0:
                IntrinsicsUtil.checkNotNullParameter(callback, "$onResult");
                IntrinsicsUtil.checkNotNullParameter(info, "$payInfo");
                callback.onResult(info);
                return;
            default:
                IntrinsicsUtil.checkNotNullParameter(callback, "$onResult");
                IntrinsicsUtil.checkNotNullParameter(info, "$fallbackInfo");
                callback.onResult(info);
                return;
        }
    }
}
