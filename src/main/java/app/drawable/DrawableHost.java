/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package app.drawable;

public interface DrawableHost {
}
