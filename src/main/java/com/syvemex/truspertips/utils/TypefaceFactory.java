/*
 * Resolves an Android Typeface from an optional family (Type), weight (Thickness), slant (Style)
 * and screen Category, and fills in CONTENT, REGULAR and NORMAL for any that are null. A non-null
 * Category returns a fixed font for that category straight away. Otherwise, on API 28 and later, a
 * family resource is loaded and rebuilt at a numeric weight through getTypeface. On older
 * versions, nested switches route to the private Header, Button and Content wrappers and the
 * TypefaceGenerator families, each of which loads one fixed font resource. The only shared state
 * is TypefaceGenerator's fontCache, which its asset loader and Bodoni.BUTTON use.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.FontRes;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;

import java.util.Hashtable;

public class TypefaceFactory {
    /**
     * The slant callers ask for; a null style is treated as NORMAL, and only ITALIC changes which
     * font is returned.
     */
    public enum Style {
        NORMAL,
        ITALIC
    }

    /**
     * Family selector: on API 28+ only GILROY and ROBOTO pick their own family resource, and every
     * other value falls to proxima_nova; TITLE, AUTHOR_NAME and SOCIAL_NUMBER only matter together
     * with Category.TIP.
     */
    public enum Type {
        @Deprecated
        HEADER,
        CONTENT,
        ROBOTO,
        GILROY,
        @Deprecated
        TITLE,
        @Deprecated
        AUTHOR_NAME,
        @Deprecated
        SOCIAL_NUMBER,
        @Deprecated
        BUTTON
    }

    /**
     * When passed to the five-argument get, a category bypasses thickness and style: SECTION
     * yields gilroy_regular, and TIP picks a font from the deprecated Type values.
     */
    public enum Category {
        TIP, SECTION
    }

    /**
     * Weight names that get turns into FONT_WEIGHT_* numbers on API 28+, or into specific font
     * files on older versions.
     */
    public enum Thickness {
        LIGHT, REGULAR, MEDIUM, SEMI_BOLD, BOLD;
    }

    /**
     * Numeric weights on the 100 to 900 scale that Typeface.create(Typeface, int, boolean)
     * accepts; getTypeface also uses FONT_WEIGHT_SEMI_BOLD as the line between its regular and
     * bold fallbacks.
     */
    public static final int FONT_WEIGHT_THIN = 100;
    public static final int FONT_WEIGHT_EXTRA_LIGHT = 200;
    public static final int FONT_WEIGHT_LIGHT = 300;
    public static final int FONT_WEIGHT_REGULAR = 400;
    public static final int FONT_WEIGHT_MEDIUM = 500;
    public static final int FONT_WEIGHT_SEMI_BOLD = 600;
    public static final int FONT_WEIGHT_BOLD = 700;
    public static final int FONT_WEIGHT_EXTRA_BOLD = 800;
    public static final int FONT_WEIGHT_BLACK = 900;

    /**
     * Passes null type and style so the defaults apply, giving the CONTENT family at SEMI_BOLD,
     * upright.
     */
    public static Typeface getNormalSemiBoldType(@Nullable Context context) {
        return get(context, null, Thickness.SEMI_BOLD, null);
    }

    /**
     * All nulls, so this resolves to CONTENT, REGULAR, NORMAL.
     */
    public static Typeface getNormalRegularType(@Nullable Context context) {
        return get(context, null, null, null);
    }

    /**
     * Same as the four-argument overload with an explicit NORMAL style; a null style there would
     * also become NORMAL.
     */
    public static Typeface get(@Nullable Context context,
                          @Nullable Type type,
                          @Nullable Thickness thickness) {
        return get(context, type, thickness, Style.NORMAL);

    }

    /**
     * Passes no Category, so resolution always goes through the weight and family switches of the
     * full overload.
     */
    public static Typeface get(@Nullable Context context,
                          @Nullable Type type,
                          @Nullable Thickness thickness,
                          @Nullable Style style) {
        return get(context, null, type, thickness, style);
    }

    /**
     * Fills in null arguments first, then lets a Category decide alone, then picks by API level: a
     * weight-based family load on API 28+, or a fixed font file per type, thickness and style
     * below it. Example: (null, null, BOLD, ITALIC) on API 28+ becomes getTypeface(context,
     * R.font.proxima_nova, 700, true).
     */
    public static Typeface get(@Nullable Context context,
                          @Nullable Category category,
                          @Nullable Type type,
                          @Nullable Thickness thickness,
                          @Nullable Style style) {
        // The context must be non-null before any loader runs, because every loader below reads
        // font resources through the context it is given.
        if (context == null) {
            context = ChajiApplication.getContext();
        }
        if (type == null) {
            type = Type.CONTENT;
        }
        if (thickness == null) {
            thickness = Thickness.REGULAR;
        }
        if (style == null) {
            style = Style.NORMAL;
        }
        // Category wins over thickness and style, since both cases return without reading them;
        // because nulls were already replaced, a TIP with no type arrives as CONTENT and takes the
        // last else branch.
        if (category != null) {
            switch (category) {
                case TIP:
                    // Example: (TIP, TITLE) gives gilroy_bold, (TIP, AUTHOR_NAME) gives
                    // roboto_regular, (TIP, SOCIAL_NUMBER) also gives roboto_regular through
                    // Roboto.getLightTypeface, and any other type gives gilroy_regular.
                    if (Type.TITLE.equals(type)) {
                        return TypefaceGenerator.Gilroy.getBoldTypeface(context);
                    } else if (Type.AUTHOR_NAME.equals(type)) {
                        return TypefaceGenerator.Roboto.getRegularTypeface(context);
                    } else if (Type.SOCIAL_NUMBER.equals(type)) {
                        return TypefaceGenerator.Roboto.getLightTypeface(context);
                    } else {
                        return TypefaceGenerator.Gilroy.getRegularTypeface(context);
                    }
                case SECTION:
                    return TypefaceGenerator.Gilroy.getRegularTypeface(context);
            }
        }

        // From API 28 (P) the family is loaded as one resource and the weight is applied by
        // Typeface.create(Typeface, int, boolean), which exists only from that version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int weight;
            switch (thickness) {
                case LIGHT:
                    weight = FONT_WEIGHT_LIGHT;
                    break;
                case REGULAR:
                    weight = FONT_WEIGHT_REGULAR;
                    break;
                case MEDIUM:
                    weight = FONT_WEIGHT_MEDIUM;
                    break;
                case SEMI_BOLD:
                    weight = FONT_WEIGHT_SEMI_BOLD;
                    break;
                case BOLD:
                    weight = FONT_WEIGHT_BOLD;
                    break;
                default:
                    weight = FONT_WEIGHT_REGULAR;
            }
            int fontResId;
            // Every type other than GILROY and ROBOTO, including CONTENT and BUTTON, uses the
            // proxima_nova family; e.g. (CONTENT, SEMI_BOLD, ITALIC) becomes getTypeface(context,
            // R.font.proxima_nova, 600, true).
            switch (type) {
                case GILROY:
                    fontResId = R.font.gilroy;
                    break;
                case ROBOTO:
                    fontResId = R.font.roboto;
                    break;
                case HEADER:
                default:
                    fontResId = R.font.proxima_nova;
            }
            return getTypeface(context, fontResId, weight, style == Style.ITALIC);
        }

        // Below API 28 there is no weight-based creation, so each type, thickness and style
        // combination maps to one concrete font file, and weights without a file of their own
        // reuse another file, as the wrapper classes show.
        switch (type) {
            case HEADER:
                switch (thickness) {
                    case LIGHT:
                        return Header.getLightTypeface(context);
                    case SEMI_BOLD:
                        return Header.getSemiBoldTypeface(context);
                    case REGULAR:
                    default:
                        return Header.getRegularTypeface(context);
                }

            // BUTTON ignores thickness and style; every case returns Bodoni.BUTTON's cached
            // default NORMAL typeface.
            case BUTTON:
                switch (thickness) {
                    case REGULAR:
                    default:
                        return Button.getRegularItalicTypeface(context);
                }

            // For CONTENT, LIGHT and MEDIUM both load proxima_nova_regular, and italic is honoured
            // only for REGULAR, SEMI_BOLD and BOLD.
            case CONTENT:
                switch (thickness) {
                    case LIGHT:
                        return Content.getLightTypeface(context);
                    case REGULAR:
                        switch (style) {
                            case ITALIC:
                                return Content.getRegularItalicTypeface(context);
                            default:
                                return Content.getRegularTypeface(context);
                        }
                    case MEDIUM:
                        return Content.getMediumTypeface(context);
                    case SEMI_BOLD:
                        switch (style) {
                            case ITALIC:
                                return Content.getSemiBoldItalicTypeface(context);
                            default:
                                return Content.getSemiBoldTypeface(context);
                        }
                    // Content.getBoldTypeface loads proxima_nova_semibold and
                    // Content.getBoldItalicTypeface loads proxima_nova_semibold_italic, so BOLD
                    // gives the same files as SEMI_BOLD here.
                    case BOLD:
                        switch (style) {
                            case ITALIC:
                                return Content.getBoldItalicTypeface(context);
                            case NORMAL:
                                return Content.getBoldTypeface(context);
                            default:
                                return Content.getRegularTypeface(context);
                        }
                    default:
                        return Content.getRegularTypeface(context);
                }

            // Some thicknesses share files: LIGHT and REGULAR both use roboto_regular or
            // roboto_italic, SEMI_BOLD uses the medium files, and BOLD italic uses
            // roboto_medium_italic.
            case ROBOTO:
                switch (thickness) {
                    case LIGHT:
                        switch (style) {
                            case NORMAL:
                                return TypefaceGenerator.Roboto.getLightTypeface(context);
                            case ITALIC:
                                return TypefaceGenerator.Roboto.getLightItalicTypeface(context);
                            default:
                                return TypefaceGenerator.Roboto.getLightTypeface(context);
                        }
                    case REGULAR:
                        switch (style) {
                            case NORMAL:
                                return TypefaceGenerator.Roboto.getRegularTypeface(context);
                            case ITALIC:
                                return TypefaceGenerator.Roboto.getRegularItalicTypeface(context);
                            default:
                                return TypefaceGenerator.Roboto.getRegularTypeface(context);
                        }
                    case MEDIUM:
                        switch (style) {
                            case NORMAL:
                                return TypefaceGenerator.Roboto.getMediumTypeface(context);
                            case ITALIC:
                                return TypefaceGenerator.Roboto.getMediumItalicTypeface(context);
                            default:
                                return TypefaceGenerator.Roboto.getMediumTypeface(context);
                        }
                    case SEMI_BOLD:
                        switch (style) {
                            case NORMAL:
                                return TypefaceGenerator.Roboto.getSemiBoldTypeface(context);
                            case ITALIC:
                                return TypefaceGenerator.Roboto.getSemiBoldItalicTypeface(context);
                            default:
                                return TypefaceGenerator.Roboto.getSemiBoldTypeface(context);
                        }
                    case BOLD:
                        switch (style) {
                            case NORMAL:
                                return TypefaceGenerator.Roboto.getBoldTypeface(context);
                            case ITALIC:
                                return TypefaceGenerator.Roboto.getBoldItalicTypeface(context);
                            default:
                                return TypefaceGenerator.Roboto.getBoldTypeface(context);
                        }
                    default:
                        return TypefaceGenerator.Roboto.getRegularTypeface(context);
                }


            // Only two gilroy files are used here: SEMI_BOLD and BOLD get gilroy_bold, every other
            // thickness gets gilroy_regular, and style is ignored.
            case GILROY:
                switch (thickness) {
                    case REGULAR:
                        return TypefaceGenerator.Gilroy.getRegularTypeface(context);
                    case BOLD:
                    case SEMI_BOLD:
                        return TypefaceGenerator.Gilroy.getBoldTypeface(context);
                    default:
                        return TypefaceGenerator.Gilroy.getRegularTypeface(context);
                }
            // Reached by TITLE, AUTHOR_NAME and SOCIAL_NUMBER when no Category is given.
            default:
                return Content.getRegularTypeface(context);
        }
    }

    /**
     * Weight 0 skips the API 28 reweighting; a resource other than the three family ids, such as
     * sofia_regular, comes back as loaded, while those family ids are swapped for their regular
     * files.
     */
    private static Typeface getTypeface(Context context, @FontRes int resId) {
        return getTypeface(context, resId, 0, false);
    }

    /**
     * Loads a font resource and fits it to weight and italic. On API 28+ with a positive weight it
     * rebuilds the typeface at exactly that weight. Otherwise it swaps the three known family ids
     * for fixed regular or semibold files, split at 600. If nothing loaded, it uses a platform
     * default of matching boldness and slant. Any exception is printed and null is returned, so
     * callers must handle null.
     */
    public static Typeface getTypeface(Context context, @FontRes int resId, int weight, boolean italic) {
        try {
            Typeface typeface = null;
            // A non-positive id skips loading and goes straight to the default-typeface fallback
            // below.
            if (resId > 0) {
                typeface = ResourcesCompat.getFont(context, resId);
                if (typeface != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && weight > 0) {
                        // The family is first taken in its NORMAL style, then the explicit weight
                        // and italic flag are applied; e.g. proxima_nova at 600 with italic gives
                        // a weight-600 italic typeface.
                        Typeface normalTypeface = Typeface.create(typeface, Typeface.NORMAL);
                        typeface = Typeface.create(normalTypeface, weight, italic);
                    } else if (resId == R.font.proxima_nova) {
                        if (weight >= FONT_WEIGHT_SEMI_BOLD) {
                            if (italic) {
                                typeface = Content.getSemiBoldItalicTypeface(context);
                            } else {
                                typeface = Content.getSemiBoldTypeface(context);
                            }
                        } else {
                            if (italic) {
                                typeface = Content.getRegularItalicTypeface(context);
                            } else {
                                typeface = Content.getRegularTypeface(context);
                            }
                        }
                    } else if (resId == R.font.gilroy) {
                        // No gilroy italic file is used here, so the italic flag has no effect for
                        // this family.
                        if (weight >= FONT_WEIGHT_SEMI_BOLD) {
                            typeface = TypefaceGenerator.Gilroy.getBoldTypeface(context);
                        } else {
                            typeface = TypefaceGenerator.Gilroy.getRegularTypeface(context);
                        }
                    } else if (resId == R.font.roboto) {
                        // Roboto's semibold getters load the roboto_medium files, so weight 700
                        // italic gives roboto_medium_italic.
                        if (weight >= FONT_WEIGHT_SEMI_BOLD) {
                            if (italic) {
                                typeface = TypefaceGenerator.Roboto.getSemiBoldItalicTypeface(context);
                            } else {
                                typeface = TypefaceGenerator.Roboto.getSemiBoldTypeface(context);
                            }
                        } else {
                            if (italic) {
                                typeface = TypefaceGenerator.Roboto.getRegularItalicTypeface(context);
                            } else {
                                typeface = TypefaceGenerator.Roboto.getRegularTypeface(context);
                            }
                        }
                    }
                }
            }
            // Fallback when the id was non-positive or loading returned null: weight 600 or more
            // maps to the platform bold styles, e.g. weight 700 with italic gives BOLD_ITALIC, and
            // weight 0 gives NORMAL.
            if (typeface == null) {
                if (weight >= FONT_WEIGHT_SEMI_BOLD) {
                    if (italic) {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                    } else {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    }
                } else if (italic) {
                    typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                } else {
                    typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                }
            }
            return typeface;
        } catch (Exception e) {
            // Load errors are only printed, then execution falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Goes through getTypeface with weight 0, so if sofia_regular loads as null the caller gets
     * the platform NORMAL default rather than null.
     */
    public static Typeface getSofiaTypeface(@Nullable Context context) {
        return TypefaceGenerator.Sofia.getRegularTypeface(context);
    }

    /**
     * Pre-API-28 HEADER wrapper: light and regular both load proxima_nova_regular and semibold
     * loads proxima_nova_semibold, through ProximaNova.Header, which hands off to
     * ProximaNova.Content.
     */
    @Deprecated
    private static class Header {
        public static Typeface getLightTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Header.getRegularTypeface(context);
        }

        public static Typeface getRegularTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Header.getRegularTypeface(context);
        }

        public static Typeface getSemiBoldTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Header.getSemiboldTypeface(context);
        }
    }

    /**
     * Returns Bodoni.BUTTON's cached platform NORMAL typeface, the only result of this class.
     */
    private static class Button {
        public static Typeface getRegularItalicTypeface(@Nullable Context context) {
            return TypefaceGenerator.Bodoni.BUTTON.getRegularTypeface(context);
        }
    }

    /**
     * Pre-API-28 CONTENT wrapper over ProximaNova.Content, where several weights share files:
     * light and medium load proxima_nova_regular, and bold loads proxima_nova_semibold.
     */
    private static class Content {

        public static Typeface getLightTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getRegularTypeface(context);
        }

        public static Typeface getRegularTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getRegularTypeface(context);
        }

        public static Typeface getRegularItalicTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getRegularItalicTypeface(context);
        }

        public static Typeface getMediumTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getRegularTypeface(context);
        }

        public static Typeface getSemiBoldTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getSemiboldTypeface(context);
        }

        public static Typeface getSemiBoldItalicTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getSemiBoldItalicTypeface(context);
        }

        public static Typeface getBoldTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getBoldTypeface(context);
        }

        public static Typeface getBoldItalicTypeface(@Nullable Context context) {
            return TypefaceGenerator.ProximaNova.Content.getSemiBoldItalicTypeface(context);
        }
    }

    /**
     * Per-family loaders that each map a weight or slant name to one fixed font resource through
     * ResourcesCompat.getFont, plus one static cache shared by every caller.
     */
    @Deprecated
    private static class TypefaceGenerator {
        /**
         * A static Hashtable, so get and put are synchronized, and entries are never removed in
         * this class; keys are asset paths for getTypeface and TYPEFACE_KIND_REGULAR for Bodoni.
         */
        private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

        /**
         * Memoized asset loader: a null or empty path returns null, a cache hit returns at once,
         * and a miss loads from the context's assets and stores the result.
         */
        private static Typeface getTypeface(@Nullable Context context, @Nullable String assetTypeface) {
            if (!TextUtils.isEmpty(assetTypeface)) {
                Typeface tf = fontCache.get(assetTypeface);
                if (tf == null) {
                    try {
                        // A failed load is swallowed, leaving tf null and nothing cached, so the
                        // next call with the same path tries again.
                        tf = Typeface.createFromAsset(context.getAssets(), assetTypeface);
                        fontCache.put(assetTypeface, tf);
                    } catch (Exception ignored) {
                    }
                }
                return tf;
            } else {
                return null;
            }
        }

        /**
         * There is no light or semibold file here, so light reuses roboto_regular or
         * roboto_italic, and semibold reuses the medium files.
         */
        public static class Roboto {
            public static Typeface getLightTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_regular);
            }

            public static Typeface getLightItalicTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_italic);
            }

            public static Typeface getRegularTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_regular);
            }

            public static Typeface getRegularItalicTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_italic);
            }

            public static Typeface getMediumTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_medium);
            }

            public static Typeface getMediumItalicTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_medium_italic);
            }

            public static Typeface getSemiBoldTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_medium);
            }

            public static Typeface getSemiBoldItalicTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_medium_italic);
            }

            public static Typeface getBoldTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_bold);
            }

            public static Typeface getBoldItalicTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.roboto_medium_italic);
            }
        }

        @Deprecated
        public static class Sofia {
            public static Typeface getRegularTypeface(@Nullable Context context) {
                return TypefaceFactory.getTypeface(context, R.font.sofia_regular);
            }
        }

        public static class Gilroy {
            public static Typeface getRegularTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.gilroy_regular);
            }

            public static Typeface getBoldTypeface(@Nullable Context context) {
                return ResourcesCompat.getFont(context, R.font.gilroy_bold);
            }
        }

        public static class ProximaNova {
            /**
             * The loaders below read R.font ids rather than these name strings.
             */
            public static final String TYPEFACE_FAMILY = "ProximaNova";

            public static class Header {
                public static final String TYPEFACE_KIND = TYPEFACE_FAMILY + "Header";

                /**
                 * Logically, we don't have Typeface.Header.Light typeface.
                 * Here, it could be treated as getRegularTypeface(context)
                 *
                 * @param context a context
                 * @return a regular typeface
                 */
                @Deprecated()
                public static Typeface getLightTypeface(@Nullable Context context) {
                    return Content.getRegularTypeface(context);
                }

                public static Typeface getRegularTypeface(@Nullable Context context) {
                    return Content.getRegularTypeface(context);
                }

                public static Typeface getSemiboldTypeface(@Nullable Context context) {
                    return Content.getSemiboldTypeface(context);
                }
            }

            public static class Content {
                public static final String TYPEFACE_KIND = TYPEFACE_FAMILY + "Content";

                public static Typeface getRegularTypeface(@Nullable Context context) {
                    return ResourcesCompat.getFont(context, R.font.proxima_nova_regular);
                }

                public static Typeface getSemiboldTypeface(@Nullable Context context) {
                    return ResourcesCompat.getFont(context, R.font.proxima_nova_semibold);

                }

                public static Typeface getBoldTypeface(@Nullable Context context) {
                    return ResourcesCompat.getFont(context, R.font.proxima_nova_semibold);
                }

                public static Typeface getRegularItalicTypeface(@Nullable Context context) {
                    return ResourcesCompat.getFont(context, R.font.proxima_nova_regular_italic);
                }

                public static Typeface getSemiBoldItalicTypeface(@Nullable Context context) {
                    return ResourcesCompat.getFont(context, R.font.proxima_nova_semibold_italic);
                }
            }
        }

        @Deprecated
        public static class Bodoni {
            /**
             * Font family name
             */
            public static final String TYPEFACE_FAMILY = "Bodoni";


            /**
             * Font for buttons
             */
            public static class BUTTON {
                /**
                 * Font Kind name
                 */
                public static final String TYPEFACE_KIND = TYPEFACE_FAMILY + "Button";
                private static final String TYPEFACE_KIND_REGULAR = TYPEFACE_KIND + "Regular";

                /**
                 * Loads no font file: the first call caches the platform NORMAL default under
                 * TYPEFACE_KIND_REGULAR, and later calls return that same instance.
                 */
                public static Typeface getRegularTypeface(@Nullable Context context) {
                    Typeface typeface = fontCache.get(TYPEFACE_KIND_REGULAR);
                    if (typeface == null) {
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                        fontCache.put(TYPEFACE_KIND_REGULAR, typeface);
                    }
                    return typeface;
                }
            }
        }
    }
}
