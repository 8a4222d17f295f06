/*
 * Checks how Effects packs a style and a shape into one int code and how it reads them back.
 */
package es.selritec.cobblesmash.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EffectsTest {

    @Test
    void aCodePacksAStyleAndAShape() {
        int code = Effects.of(Effects.FIRE, Effects.RING);
        // 515 is 2·256 + 3, so the style sits above the low eight bits that hold the shape.
        assertEquals(515, code);
        assertEquals(Effects.FIRE, Effects.style(code));
        assertEquals(Effects.RING, Effects.shape(code));
        assertEquals(Effects.DREAM, Effects.style(Effects.of(Effects.DREAM, Effects.ARC)));
        assertEquals(Effects.ARC, Effects.shape(Effects.of(Effects.DREAM, Effects.ARC)));
    }

    @Test
    void shapesPastEightBitsBleedAndStylesStayPositive() {
        // A shape of 256 overflows into the style and turns FIRE into WATER. style(-1) giving
        // 0x00FFFFFF shows the style is read with an unsigned shift.
        int code = Effects.of(Effects.FIRE, 256);
        assertEquals(Effects.WATER, Effects.style(code));
        assertEquals(0, Effects.shape(code));
        assertEquals(0x00FFFFFF, Effects.style(-1));
    }
}
