/*
 * Callback interface with one no-argument method, runNext, returning nothing.
 */
package app.donate;

public interface TaskQueue {
    void runNext();
}
