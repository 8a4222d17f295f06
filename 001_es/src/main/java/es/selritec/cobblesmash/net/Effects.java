package es.selritec.cobblesmash.net;

/**
 * Shared hit-effect vocabulary for EventPayload.FX. The packed code splits into two
 * layers: the damage type (which effect family) and the shape (how it forms).
 */
public final class Effects {
    /** Damage-type effect families — what the hit looks like. */
    public static final int ELECTRIC = 1, FIRE = 2, WATER = 3, GRASS = 4,
            AURA = 5, SHADOW = 6, DUST = 7, DREAM = 8;

    /** Spatial shapes — how the effect forms. */
    public static final int BURST = 0, BEAM = 1, COLUMN = 2, RING = 3, TRAIL = 4,
            CHARGE = 5, SWIRL = 6, CLOUD = 7, SLEEP = 8, ARC = 9;

    private Effects() {}

    /** Pack a damage-type code and a shape code into one effect code. */
    public static int of(int style, int shape) {
        // The shape must fit in 8 bits (0–255) or it bleeds into the style. For example, of(FIRE,
        // RING) = 2 << 8 | 3 = 515.
        return (style << 8) | shape;
    }

    public static int style(int code) {
        // The unsigned shift keeps the style non-negative for any packed code.
        return code >>> 8;
    }

    public static int shape(int code) {
        return code & 0xFF;
    }
}
