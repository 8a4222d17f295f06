package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Keyboard-and-mouse glyphs for the HUD. The left and right mouse buttons use
 * sprites; everything else is drawn as a keycap around the key's name, so
 * rebinding can't desync the picture.
 */
final class KeyIcons {

    /** The height of every glyph, and the minimum width. */
    static final int SIZE = 12;

    private static final ResourceLocation MOUSE_LEFT = texture("mouse_left");
    private static final ResourceLocation MOUSE_RIGHT = texture("mouse_right");
    /**
     * The full 22x22 sprite is scaled down into the SIZE square.
     */
    private static final int TEXTURE = 22;

    private static final int CAP = 6;
    private static final int CAP_DRAWN = 3;
    private static final float LABEL_SCALE = 0.75f;

    private KeyIcons() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("cobblesmash", "textures/gui/" + name + ".png");
    }

    /** Pixels {@link #draw} occupies for the same arguments. */
    static int width(Font font, KeyMapping mapping) {
        // Must repeat draw()'s arithmetic exactly so row layouts line up.
        InputConstants.Key key = InputConstants.getKey(mapping.saveString());
        if (isMouseButton(key)) {
            return SIZE;
        }
        // A label 20 px wide scales to 15, plus CAP makes 21; short labels stay SIZE wide.
        return Math.max(SIZE, Math.round(font.width(label(mapping, key)) * LABEL_SCALE) + CAP);
    }

    /** Draws the glyph top-left at (x, y); returns the pixels it occupies. */
    static int draw(GuiGraphics graphics, Font font, KeyMapping mapping, int x, int y) {
        InputConstants.Key key = InputConstants.getKey(mapping.saveString());
        if (isMouseButton(key)) {
            // Only button values 0 and 1 get here.
            graphics.blit(key.getValue() == 0 ? MOUSE_LEFT : MOUSE_RIGHT,
                x, y, SIZE, SIZE, 0.0f, 0.0f, TEXTURE, TEXTURE, TEXTURE, TEXTURE);
            return SIZE;
        }
        String label = label(mapping, key);
        int width = Math.max(SIZE, Math.round(font.width(label) * LABEL_SCALE) + CAP);

        // A dark rounded outline, the key's darker bottom edge, its face and
        // a highlight along the top.
        graphics.fill(x + 1, y, x + width - 1, y + SIZE, 0xFF181C28);
        graphics.fill(x, y + 1, x + width, y + SIZE - 1, 0xFF181C28);
        graphics.fill(x + 1, y + 1, x + width - 1, y + SIZE - 1, 0xFF6C7488);
        // Stops CAP_DRAWN rows above the bottom, leaving two rows of the darker face as the bottom
        // edge.
        graphics.fill(x + 1, y + 1, x + width - 1, y + SIZE - CAP_DRAWN, 0xFFACB2C2);
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, 0xFFD6DBE6);

        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x + (width - font.width(label) * LABEL_SCALE) / 2f + 0.5f, y + 2f, 0);
        pose.scale(LABEL_SCALE, LABEL_SCALE, 1);
        graphics.drawString(font, label, 0, 0, 0xFF1C2230, false);
        pose.popPose();
        return width;
    }

    /** Glyphs laid out one pixel apart; returns the width including the trailing pixel. */
    static int drawRow(GuiGraphics graphics, Font font, int x, int y, KeyMapping... mappings) {
        int pen = x;
        for (KeyMapping mapping : mappings) {
            // One pixel after every glyph, trailing one included, matching rowWidth.
            pen += draw(graphics, font, mapping, pen, y) + 1;
        }
        return pen - x;
    }

    static int rowWidth(Font font, KeyMapping... mappings) {
        int total = 0;
        for (KeyMapping mapping : mappings) {
            total += width(font, mapping) + 1;
        }
        return total;
    }

    private static boolean isMouseButton(InputConstants.Key key) {
        return key.getType() == InputConstants.Type.MOUSE && (key.getValue() == 0 || key.getValue() == 1);
    }

    private static String label(KeyMapping mapping, InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.MOUSE) {
            // Other mouse buttons get a 1-based number, so value 2 shows "M3".
            return "M" + (key.getValue() + 1);
        }
        // Named keys whose stock name is too long for a keycap.
        if (key.getType() == InputConstants.Type.KEYSYM) {
            return switch (key.getValue()) {
                case InputConstants.KEY_LSHIFT, InputConstants.KEY_RSHIFT -> "SHIFT";
                case InputConstants.KEY_LCONTROL, InputConstants.KEY_RCONTROL -> "CTRL";
                case InputConstants.KEY_LALT, InputConstants.KEY_RALT -> "ALT";
                case InputConstants.KEY_RETURN -> "ENTER";
                case InputConstants.KEY_TAB -> "TAB";
                default -> {
                    String name = mapping.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
                    // Names over 8 characters become 7 plus a dot, so a label never exceeds 8.
                    yield name.length() > 8 ? name.substring(0, 7) + "." : name;
                }
            };
        }
        String name = mapping.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
        return name.length() > 8 ? name.substring(0, 7) + "." : name;
    }
}
