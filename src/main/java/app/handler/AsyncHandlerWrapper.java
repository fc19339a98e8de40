/*
 * Holds one Android Handler in a final field, with no behavior.
 */
package app.handler;

import android.os.Handler;

public final class AsyncHandlerWrapper {
    public final Handler handler;

    public AsyncHandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}
