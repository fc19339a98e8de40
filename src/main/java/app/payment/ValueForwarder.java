/*
 * Holds a ValueReceiver in a final field, with no behavior.
 */
package app.payment;

public final class ValueForwarder {
    public final ValueReceiver delegate;

    public ValueForwarder(ValueReceiver delegate) {
        this.delegate = delegate;
    }
}
