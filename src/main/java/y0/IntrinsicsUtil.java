package y0;

import android.graphics.Typeface;

public interface IntrinsicsUtil {
    void onTypefaceRetrieved(Typeface typeface);
}
