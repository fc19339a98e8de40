/*
 * Abstract base for building Typefaces. Subclasses turn a resource font family spec, an array of
 * provider FontInfo variants, a resource id with path, or a raw stream into a Typeface, and pick
 * one FontInfo from variants by flags.
 */
package app.donate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import app.fontprovider.FontInfo;

import app.fontres.FontFamilySpec;

import java.io.InputStream;

public abstract class FontProviderBase {
    public final int kind;

    public FontProviderBase(int kind) {
        this.kind = kind;
    }

    public abstract Typeface createFromFileSpecs(Context context, FontFamilySpec provider, Resources resources, int flags);

    public abstract Typeface createFromFontInfos(Context context, FontInfo[] variants, int flags);

    public abstract FontInfo findFontInfo(int flags, FontInfo[] variants);

    public abstract Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

    public abstract Typeface createFromStream(Context context, InputStream stream);
}
