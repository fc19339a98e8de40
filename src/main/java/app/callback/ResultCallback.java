/*
 * Single-method callback that receives one untyped result object.
 */
package app.callback;

public interface ResultCallback {
    void onResult(Object result);
}
