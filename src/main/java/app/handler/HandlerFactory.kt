/*
 * Builds Handlers whose messages are marked asynchronous, so a looper's synchronization barriers
 * do not hold them back. On API 28 and up it calls Handler.createAsync through reflection, and any
 * reflection failure there propagates. Below API 28 it uses the hidden (Looper, Callback, Boolean)
 * constructor with async set to true, and falls back to a plain Handler only when that constructor
 * is absent.
 */
package app.handler

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // A Throwable from getMainHandler during object initialization is wrapped instead of
        // escaping, so the object still initializes.
        val mainHandler = try {
            AsyncHandlerWrapper(getMainHandler(Looper.getMainLooper()))
        } catch (e: Throwable) {
            ErrorWrapper(e)
        }.takeIf { it is AsyncHandlerWrapper } as? AsyncHandlerWrapper
    }

    @JvmStatic
    @SuppressLint("DiscouragedPrivateApi", "BlockedPrivateApi", "PrivateApi")
    @Suppress("UNCHECKED_CAST")
    fun getMainHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            method.invoke(null, looper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                // The true argument is the async flag, and the callback is null.
                constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Fallback to normal handler
                Handler(looper)
            }
        }
    }
}
