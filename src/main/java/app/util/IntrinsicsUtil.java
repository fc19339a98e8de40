/*
 * Static pass-throughs to Kotlin's Intrinsics for a parameter null check, equality and the
 * uninitialized-property exception, plus a helper that finds a view by id below a root.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class IntrinsicsUtil {
    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    // Looks the id up below each child of the root, as a view binding does
    public static View findChildView(View rootView, int id) {
        // A root that is not a ViewGroup gives null, even if its own id matches.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootGroup = (ViewGroup) rootView;
        for (int index = 0; index < rootGroup.getChildCount(); index++) {
            // The root's own id is never tested; children are searched in index order and the
            // first match wins, so duplicate ids resolve inside the earliest child's subtree.
            View view = rootGroup.getChildAt(index).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
