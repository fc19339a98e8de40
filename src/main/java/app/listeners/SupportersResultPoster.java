/*
 * Runnable that hands a stored result string to a ResultCallback when it is run, so the delivery
 * can be queued and performed later on whatever thread runs it.
 */
package app.listeners;

import app.callback.ResultCallback;

import app.util.IntrinsicsUtil;

public final class SupportersResultPoster implements Runnable {
    public final int kind;
    public final String text;
    public final ResultCallback callback;

    public SupportersResultPoster(int kind, String text, ResultCallback callback) {
        this.kind = kind;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String text = this.text;
        ResultCallback callback = this.callback;
        // Both branches pass text to onResult; kind only changes the name given to the null check
        // on text, $resultText for 0 and $cached for any other value.
        switch (kind) {
            case 0:
                IntrinsicsUtil.checkNotNullParameter(callback, "$onResult");
                IntrinsicsUtil.checkNotNullParameter(text, "$resultText");
                callback.onResult(text);
                return;
            default:
                IntrinsicsUtil.checkNotNullParameter(callback, "$onResult");
                IntrinsicsUtil.checkNotNullParameter(text, "$cached");
                callback.onResult(text);
                return;
        }
    }
}
