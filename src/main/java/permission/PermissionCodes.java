/*
 * Holds request code 101 as a compile-time constant, which Java inlines into callers.
 */
package permission;

public final class PermissionCodes {
    public static final int requestCode = 101;
}
