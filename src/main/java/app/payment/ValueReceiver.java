/*
 * Callback receiving an int value plus one untyped argument.
 */
package app.payment;

public interface ValueReceiver {
    void deliver(int value, Object argument);
}
