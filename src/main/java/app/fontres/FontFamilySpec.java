/*
 * Immutable holder for the array of per-file specs forming one family.
 */
package app.fontres;

public final class FontFamilySpec {
    public final FontFileSpec[] fonts;

    public FontFamilySpec(FontFileSpec[] fonts) {
        this.fonts = fonts;
    }
}
