/*
 * Immutable description of one font file in a family: resource id, weight, italic flag, ttcIndex
 * and a variation settings string, stored without validation.
 */
package app.fontres;

public final class FontFileSpec {
    public final int resId;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;
    public final String variationSettings;

    public FontFileSpec(int resId, int weight, boolean italic, int ttcIndex, String variationSettings) {
        this.resId = resId;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
        this.variationSettings = variationSettings;
    }
}
