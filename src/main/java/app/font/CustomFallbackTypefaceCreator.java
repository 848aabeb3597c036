/*
 * Builds Typeface objects with the platform FontFamily and Typeface.CustomFallbackBuilder APIs,
 * from font resource entries, from font files opened through a ContentResolver, or from a single
 * resource id. The two multi-font paths gather every font that loads into one family. They then
 * give the typeface the style of the member closest to the requested bold/italic flags, as ranked
 * by closestFont and styleDistance. An exception while building yields null, and the stream and
 * best-match entry points always throw.
 */
package app.font;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;
import app.util.CompatHelper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public final class CustomFallbackTypefaceCreator {
   // Picks the font of the family whose style is nearest to the requested bold (1) / italic (2) flags.
   public static Font closestFont(FontFamily family, int flags) {
      FontStyle requested = new FontStyle((flags & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL, (flags & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
      // The family always holds at least one font, since FontFamily.Builder is created with one,
      // so index 0 is a valid start. Ties keep the earlier font because the comparison is strict.
      // Example: flags 3 asks for weight 700 italic, and fonts 400 upright, 700 upright and 600
      // italic score 5, 2 and 1, so 600 italic wins.
      Font best = family.getFont(0);
      int bestDistance = styleDistance(requested, best.getStyle());

      for(int index = 1; index < family.getSize(); ++index) {
         Font candidate = family.getFont(index);
         int distance = styleDistance(requested, candidate.getStyle());
         if (distance < bestDistance) {
            best = candidate;
            bestDistance = distance;
         }
      }

      return best;
   }

   // One point per 100 weight units, two more when the slant differs.
   public static int styleDistance(FontStyle style1, FontStyle style2) {
      // Integer division drops partial steps, so weights 450 and 400 score 0 while 700 and 400
      // score 3.
      return Math.abs(style1.getWeight() - style2.getWeight()) / 100 + (style1.getSlant() == style2.getSlant() ? 0 : 2);
   }

   /**
    * Each entry becomes a Font with the entry's weight, slant, collection index and variation
    * settings. An entry whose resource cannot be read is skipped. The first loaded font seeds the
    * builder because FontFamily.Builder needs one at construction.
    */
   public final Typeface createTypefaceFromFont(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFileSet, Resources resources, int style) {
      Typeface typeface = null;

      try {
         FontResourcesParserCompat.FontFileResourceEntry[] entries = fontFileSet.getEntries();
         int length = entries.length;
         FontFamily.Builder builder = null;

         for(int index = 0; index < length; ++index) {
            FontResourcesParserCompat.FontFileResourceEntry entry = entries[index];

            try {
               Font font = (new Font.Builder(resources, entry.getResourceId())).setWeight(entry.getWeight()).setSlant(entry.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(entry.getTtcIndex()).setFontVariationSettings(entry.getVariationSettings()).build();
               if (builder == null) {
                  builder = new FontFamily.Builder(font);
               } else {
                  builder.addFont(font);
               }
            } catch (IOException e) {
            }
         }

         // Nothing loaded, so there is no family to build.
         if (builder == null) {
            return null;
         }

         FontFamily family = builder.build();
         // A failure here, such as the builder rejecting a font, falls into the outer catch and
         // leaves the result null.
         typeface = (new Typeface.CustomFallbackBuilder(family)).setStyle(closestFont(family, style).getStyle()).build();
      } catch (Exception e) {
      }

      return typeface;
   }

   /**
    * Follows the same flow as createTypefaceFromFont, but each font comes from a read-only
    * descriptor for its URI. A null descriptor or an IOException skips that font.
    */
   public final Typeface createTypefaceFromFonts(Context context, FontsContractCompat.FontInfo[] fontInfos, int style) {
      ContentResolver contentResolver = context.getContentResolver();

      try {
         int length = fontInfos.length;
         FontFamily.Builder builder = null;

         for(int index = 0; index < length; ++index) {
            FontsContractCompat.FontInfo fontInfo = fontInfos[index];

            try {
               ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", null);
               if (descriptor == null) {
                  continue;
               }

               try {
                  Font font = (new Font.Builder(descriptor)).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(fontInfo.getTtcIndex()).build();
                  if (builder == null) {
                     builder = new FontFamily.Builder(font);
                  } else {
                     builder.addFont(font);
                  }
               } catch (Throwable e) {
                  // The descriptor is closed before the error leaves, and any close failure is
                  // attached as suppressed. An IOException then skips the font, while other
                  // exceptions reach the outer catch and give null.
                  try {
                     descriptor.close();
                  } catch (Throwable closeError) {
                     e.addSuppressed(closeError);
                  }

                  throw e;
               }

               descriptor.close();
            } catch (IOException e) {
            }
         }

         if (builder != null) {
            FontFamily family = builder.build();
            return (new Typeface.CustomFallbackBuilder(family)).setStyle(closestFont(family, style).getStyle()).build();
         }

         return null;
      } catch (Exception e) {
         return null;
      }
   }

   public final Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
      // Always throws, so callers must use the resource or ContentResolver paths.
      throw new RuntimeException("Do not use this function in API 29 or later.");
   }

   public final Typeface createTypefaceFromResource(Context context, Resources resources, int id, String path, int style) {
      try {
         // No weight or slant is set explicitly, and the typeface takes this font's own style.
         Font font = (new Font.Builder(resources, id)).build();
         FontFamily family = (new FontFamily.Builder(font)).build();
         return (new Typeface.CustomFallbackBuilder(family)).setStyle(font.getStyle()).build();
      } catch (Exception e) {
         return null;
      }
   }

   public final FontsContractCompat.FontInfo findBestFontMatch(int style, FontsContractCompat.FontInfo[] fontInfos) {
      // Always throws, while the multi-font paths pick a style with closestFont.
      throw new RuntimeException("Do not use this function in API 29 or later.");
   }
}
