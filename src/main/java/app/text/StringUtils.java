package app.text;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static boolean isNullOrBlank(String text) {
        return text == null || StringsKt.isBlank(text);
    }
}
