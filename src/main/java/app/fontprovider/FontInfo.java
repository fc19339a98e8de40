/*
 * Immutable value for one font variant: content Uri, weight, italic flag and ttcIndex, all set
 * once in the constructor.
 */
package app.fontprovider;

import android.net.Uri;

public final class FontInfo {
    public final Uri uri;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;

    public FontInfo(Uri uri, int weight, boolean italic, int ttcIndex) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
    }
}
