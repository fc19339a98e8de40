/*
 * Builds Typeface objects from font resources or from content-provider font files using the
 * android.graphics.fonts Font and FontFamily builders. The family-building paths load fonts one at
 * a time, skip any that fail with IOException, seed a FontFamily.Builder with the first loaded
 * font and add the rest. They then ask pickFont for the member nearest the bold and italic bits in
 * flags and set that style on a Typeface.CustomFallbackBuilder. On failure these paths return null
 * instead of throwing, while findFontInfo and createFromStream always throw.
 */
package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import app.donate.FontProviderBase;

import app.fontprovider.FontInfo;

import app.fontres.FontFamilySpec;
import app.fontres.FontFileSpec;

import java.io.IOException;
import java.io.InputStream;

public final class PlatformTypefaceApi29 extends FontProviderBase
{
  /**
   * Builds one family from every font file in the spec, reading each from resources by id with its
   * weight, slant, collection index and variation settings.
   */
  @Override
  public final Typeface createFromFileSpecs(
                                             Context context,
                                             FontFamilySpec provider,
                                             Resources resources,
                                             int flags )
  {
    try
    {
      android.graphics.fonts.FontFamily.Builder fontFamilyBuilder =
          null;
      for (FontFileSpec fontFileSpec : provider.fonts)
      {
        // An unreadable font file is skipped, so the remaining files can still form the family.
        try
        {
          android.graphics.fonts.Font.Builder fontBuilder =
              new android.graphics.fonts.Font.Builder(
                                                       resources,
                                                       fontFileSpec.resId );
          fontBuilder.setWeight( fontFileSpec.weight );
          fontBuilder.setSlant(
                                fontFileSpec.italic
                                    ? android.graphics.fonts.FontStyle.FONT_SLANT_ITALIC
                                    : android.graphics.fonts.FontStyle.FONT_SLANT_UPRIGHT );
          fontBuilder.setTtcIndex( fontFileSpec.ttcIndex );
          fontBuilder.setFontVariationSettings(
                                                fontFileSpec.variationSettings );
          android.graphics.fonts.Font font = fontBuilder.build();
          // FontFamily.Builder takes its first font in the constructor, so the builder stays null
          // until one font has loaded.
          if (fontFamilyBuilder == null)
          {
            fontFamilyBuilder =
                new android.graphics.fonts.FontFamily.Builder(
                                                               font );
          } else
          {
            // addFont throws IllegalArgumentException when a font with the same weight and slant
            // is already present; the outer catch then turns the whole call into null.
            fontFamilyBuilder.addFont( font );
          }
        } catch (IOException ignored)
        {
        }
      }
      // Reached when every font failed to load or the spec listed no fonts.
      if (fontFamilyBuilder == null)
      {
        return null;
      }

      android.graphics.fonts.FontFamily fontFamily =
          fontFamilyBuilder.build();
      // Uses the exact style of the nearest member, for example 700 italic, as the typeface's
      // style.
      android.graphics.fonts.FontStyle matchedStyle =
          pickFont( fontFamily, flags ).getStyle();
      Typeface.CustomFallbackBuilder fallbackBuilder =
          new Typeface.CustomFallbackBuilder( fontFamily );
      fallbackBuilder.setStyle( matchedStyle );
      return fallbackBuilder.build();
    } catch (Exception ignored)
    {
    }
    return null;
  }

  /**
   * Same steps as createFromFileSpecs, but each font comes from a provider URI opened read-only
   * through the context's ContentResolver, and no variation settings are applied.
   */
  @Override
  public final Typeface createFromFontInfos(
                                             Context context,
                                             FontInfo[] variants,
                                             int flags )
  {
    ContentResolver resolver = context.getContentResolver();
    try
    {
      android.graphics.fonts.FontFamily.Builder fontFamilyBuilder =
          null;
      for (FontInfo fontInfo : variants)
      {
        try
        {
          // try-with-resources closes the descriptor when the block ends, after the Font has been
          // built from it.
          try (
              ParcelFileDescriptor pfd = resolver.openFileDescriptor(
                                                                      fontInfo.uri,
                                                                      "r",
                                                                      null ))
          {
            // A null descriptor means the URI could not be opened, so that variant is skipped.
            if (pfd == null)
            {
              continue;
            }

            android.graphics.fonts.Font.Builder fontBuilder =
                new android.graphics.fonts.Font.Builder( pfd );
            fontBuilder.setWeight( fontInfo.weight );
            fontBuilder.setSlant(
                                  fontInfo.italic
                                      ? android.graphics.fonts.FontStyle.FONT_SLANT_ITALIC
                                      : android.graphics.fonts.FontStyle.FONT_SLANT_UPRIGHT );
            fontBuilder.setTtcIndex( fontInfo.ttcIndex );
            android.graphics.fonts.Font font = fontBuilder.build();
            if (fontFamilyBuilder == null)
            {
              fontFamilyBuilder =
                  new android.graphics.fonts.FontFamily.Builder(
                                                                 font );
            } else
            {
              fontFamilyBuilder.addFont( font );
            }
          }
        } catch (IOException ignored)
        {
        }
      }
      // If no variant loaded, control falls through to return null.
      if (fontFamilyBuilder != null)
      {
        android.graphics.fonts.FontFamily fontFamily =
            fontFamilyBuilder.build();
        android.graphics.fonts.FontStyle matchedStyle =
            pickFont( fontFamily, flags ).getStyle();
        Typeface.CustomFallbackBuilder fallbackBuilder =
            new Typeface.CustomFallbackBuilder( fontFamily );
        fallbackBuilder.setStyle( matchedStyle );
        return fallbackBuilder.build();
      }
    } catch (Exception ignored)
    {
    }
    return null;
  }

  /**
   * Lookup by flags is not supported by this class; every call throws.
   */
  @Override
  public final FontInfo findFontInfo(
                                      int flags,
                                      FontInfo[] variants )
  {
    throw new RuntimeException(
                                "Do not use this function in API 29 or later." );
  }

  /**
   * Builds a one-font family from the resource id, and the typeface takes its style from the
   * loaded font itself.
   */
  @Override
  public final Typeface createFromResource(
                                            Context context,
                                            Resources resources,
                                            int id,
                                            String path,
                                            int style )
  {
    try
    {
      android.graphics.fonts.Font.Builder fontBuilder =
          new android.graphics.fonts.Font.Builder( resources, id );
      android.graphics.fonts.Font font = fontBuilder.build();
      android.graphics.fonts.FontFamily.Builder fontFamilyBuilder =
          new android.graphics.fonts.FontFamily.Builder( font );
      android.graphics.fonts.FontFamily fontFamily =
          fontFamilyBuilder.build();
      Typeface.CustomFallbackBuilder fallbackBuilder =
          new Typeface.CustomFallbackBuilder( fontFamily );
      fallbackBuilder.setStyle( font.getStyle() );
      return fallbackBuilder.build();
    } catch (Exception ignored)
    {
    }
    return null;
  }

  /**
   * Loading from a stream is not supported by this class; every call throws.
   */
  @Override
  public final Typeface createFromStream(
                                          Context context,
                                          InputStream stream )
  {
    throw new RuntimeException(
                                "Do not use this function in API 29 or later." );
  }

  // Weight difference in steps of 100, plus 2 when the slant differs
  public static int styleDistance(
                                   android.graphics.fonts.FontStyle requested,
                                   android.graphics.fonts.FontStyle other )
  {
    // Integer division drops partial steps: 700 upright against 400 italic gives 300 / 100 = 3,
    // plus 2, for 5, while 450 against 400 gives 0.
    return Math.abs(
                     requested.getWeight()
                         - other.getWeight() )
        / 100
        + (requested.getSlant() == other.getSlant() ? 0 : 2);
  }

  public static android.graphics.fonts.Font pickFont(
                                                      android.graphics.fonts.FontFamily family,
                                                      int flags )
  {
    // Bit 1 of flags asks for bold (700) and bit 2 for italic, so flags 3 requests 700 italic and
    // flags 0 requests 400 upright.
    android.graphics.fonts.FontStyle requested =
        new android.graphics.fonts.FontStyle(
                                              (flags & 1) != 0
                                                  ? android.graphics.fonts.FontStyle.FONT_WEIGHT_BOLD
                                                  : android.graphics.fonts.FontStyle.FONT_WEIGHT_NORMAL,
                                              (flags & 2) != 0
                                                  ? android.graphics.fonts.FontStyle.FONT_SLANT_ITALIC
                                                  : android.graphics.fonts.FontStyle.FONT_SLANT_UPRIGHT );
    // The family must hold at least one font, which both builders here ensure by seeding it with a
    // loaded font; because the test below is a strict <, ties keep the earliest font.
    android.graphics.fonts.Font best = family.getFont( 0 );
    int bestDist =
        styleDistance( requested, best.getStyle() );
    // For a family of 400 upright and 700 upright, flags 1 gives distances 3 and 0, so the second
    // font wins; flags 2 gives 2 and 5, so the first font stays.
    for (int i = 1; i < family.getSize(); i++)
    {
      android.graphics.fonts.Font candidate = family.getFont( i );
      int distance =
          styleDistance( requested, candidate.getStyle() );
      if (distance < bestDist)
      {
        best = candidate;
        bestDist = distance;
      }
    }
    return best;
  }

  /**
   * Passes o unchanged to FontProviderBase.
   */
  public PlatformTypefaceApi29( int o )
  {
    super( o );
  }
}
