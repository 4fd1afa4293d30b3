/*
 * Maps each font constant to a file under assets/fonts and caches the loaded Typeface on the
 * constant itself, loading it on first request. Callers can ask by constant, by case-insensitive
 * file name or by ordinal, and loadAllFonts fills the cache ahead of time. loadAllFonts looks for
 * .otf files while the lookups look for .ttf, and both write the same cache field.
 */
package com.jalmevik.jolt.utils;

import android.content.Context;
import android.graphics.Typeface;

public enum FontLoader {
    /* Loads the fonts from the assets/fonts directory and creates typeface objects usable in the app
     * enum ensures that the names of the fonts cannot be mistyped
     * loadAllFonts loads all fonts at once so they are ready before they are first used
     * getTypeFace returns a typeface object of any enum
     */

    REGULAR("futur"),
    BOLD("Futura Bold font"),
    BOLD_ITALIC("Futura Bold Italic font"),
    BOOK("Futura Book font"),
    BOOK_ITALIC("Futura Book Italic font"),
    EXTRA_BLACK("Futura Extra Black font"),
    HEAVY("Futura Heavy font"),
    HEAVY_ITALIC("Futura Heavy Italic font"),
    LIGHT_BT("futura light bt"),
    LIGHT("Futura Light font"),
    LIGHT_ITALIC("Futura Light Italic font"),
    MEDIUM("futura-medium"),
    MEDIUM_CONDENSED("futura medium condensed bt"),
    MEDIUM_ITALIC("Futura Medium Italic font"),
    EXTRA_BLACK_BT("Futura XBlk BT"),
    UNICODE("unicode-futura"),
    UNICODE_B("unicode.futurabb"),
    LATO_BLACK("Lato-Black"),
    LATO_BOLD("Lato-Bold");

    private final String name;
    /**
     * Mutable and shared by every caller, since each constant exists once per process; null until
     * loaded.
     */
    private Typeface typeFace;

    FontLoader(String name) {
        this.name = name;
        this.typeFace = null;
    }

    public static Typeface getTypeFace(Context c, FontLoader x)
    {
        if(x.typeFace == null)
            x.typeFace = Typeface.createFromAsset(c.getAssets(), "fonts/" + x.name + ".ttf");
        return x.typeFace;
    }

    /**
     * getEnum throws IllegalArgumentException when no name matches: "lato-bold" finds LATO_BOLD,
     * but "Lato" throws.
     */
    public static Typeface getTypeFace(Context c, String name) {
        FontLoader source = getEnum(name);
        if(source.typeFace == null)
            source.typeFace = Typeface.createFromAsset(c.getAssets(), "fonts/" + source.name + ".ttf");
        return source.typeFace;
    }

    /**
     * The index is the ordinal among the 19 constants: 0 gives REGULAR, 18 gives LATO_BOLD, 19 or
     * more gives null, and a negative index throws ArrayIndexOutOfBoundsException.
     */
    public static Typeface getTypeFace(Context c, int x) throws Exception
    {
        FontLoader[] fonts = FontLoader.values();
        if(x >= fonts.length)
            return null;
        if(fonts[x].typeFace == null)
            fonts[x].typeFace = getTypeFace(c, fonts[x].name);
        return fonts[x].typeFace;
    }

    public static void loadAllFonts(Context c)
    {
        for(FontLoader x: FontLoader .values())
        {
            if(x.typeFace == null)
            {
                try
                {
                    x.typeFace = Typeface.createFromAsset(c.getAssets(), "fonts/" + x.name + ".otf");
                }
                catch(Exception e)
                {
                    // Leaving the field null lets a later getTypeFace call retry with the .ttf
                    // file.
                    x.typeFace = null;
                }
            }
        }
    }

    public static FontLoader getEnum(String name) {
        for (FontLoader source : FontLoader.values()) {
            if (source.name.equalsIgnoreCase(name)) {
                return source;
            }
        }
        throw new IllegalArgumentException();
    }

}
