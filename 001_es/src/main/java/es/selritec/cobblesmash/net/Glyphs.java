package es.selritec.cobblesmash.net;

/**
 * Bearings of the atlas font's glyphs: for each character of the font's charset, in its order,
 * the first and last-plus-one pixel column of the glyph inside its 32-pixel atlas cell. A glyph's
 * advance is {@code RIGHT - LEFT}.
 */
public final class Glyphs {

    /**
     * Glyph widths in the charset's order: A-Z, a-z, {@code .,!?:;'"-+()}, 0-9, then {@code /%*=_$}.
     */
    private static final int[] WIDTHS = {
            16, 16, 16, 16, 15, 14, 16, 16, 8, 13, 16, 14, 22, 17, 17, 16, 17, 16, 15, 15, 16, 16, 22, 16, 16, 15,
            14, 14, 13, 14, 14, 10, 14, 14, 7, 8, 13, 7, 20, 14, 14, 14, 14, 10, 13, 10, 14, 14, 20, 14, 14, 13,
            6, 6, 6, 13, 6, 6, 6, 10, 10, 14, 8, 8,
            15, 10, 15, 15, 15, 15, 15, 15, 15, 15,
            12, 18, 12, 14, 14, 15
    };

    public static final int[] LEFT = new int[WIDTHS.length];
    public static final int[] RIGHT = new int[WIDTHS.length];

    static {
        // Each glyph is centred in its cell.
        for (int i = 0; i < WIDTHS.length; i++) {
            LEFT[i] = (32 - WIDTHS[i]) / 2;
            RIGHT[i] = LEFT[i] + WIDTHS[i];
        }
    }

    private Glyphs() {}
}
