package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import es.selritec.cobblesmash.net.Glyphs;

import java.text.Normalizer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The atlas font: glyphs baked into one texture atlas and drawn at any HUD
 * size. Coverage is its charset; unmapped caller text (arrows, symbols)
 * drops until it earns a place in that string.
 */
public final class SmashFont {

	private SmashFont() {
	}

	private static final ResourceLocation ATLAS =
			ResourceLocation.fromNamespaceAndPath(
					"cobblesmash", "textures/gui/font.png");
	// Atlas order: a glyph's grid cell is its index here; the bearings in
	// Glyphs follow the same order.
	private static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,!?:;'\"-+()0123456789/%*=_$";
	private static final int CELL = 32, COLUMNS = 8, ATLAS_W = 256, ATLAS_H = 320;
	private static final int CAP_TOP = 7; // cap top within a cell
	public static final int CAP_HEIGHT = 19;
	private static final int SPACE = 9;
	private static final int[] LEFT = Glyphs.LEFT;
	private static final int[] RIGHT = Glyphs.RIGHT;
	// Accented text is NFD-decomposed first, so the base letter stays and the
	// combining mark, which the atlas lacks, drops.
	public static String clean(String text) {
		String nfd = Normalizer.normalize(text, Normalizer.Form.NFD);
		StringBuilder out = new StringBuilder(nfd.length());
		for (int i = 0; i < nfd.length(); i++) {
			char c = nfd.charAt(i);
			if (c == ' ' || GLYPHS.indexOf(c) >= 0) out.append(c);
		}
		// Trimmed after filtering, so the spaces around dropped characters at either end go too.
		return out.toString().trim();
	}

	public static float width(String text, float scale) {
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			w += advance(text.charAt(i));
		}
		return w * scale;
	}

	private static int advance(char c) {
		int i = GLYPHS.indexOf(c);
		// Space and unmapped characters advance by SPACE. This keeps width() matching the layout
		// in glyphs().
		return i < 0 ? SPACE : RIGHT[i] - LEFT[i];
	}

	/** Draws at top-left {@code x y}, scaled by {@code scale}; {@code outline}
	 * is the outline width in atlas pixels, 0 for none. */
	public static void draw(GuiGraphics g, String text,
			float x, float y, float scale, int rgb, float alpha, int outline) {
		// Nearly transparent or empty text draws nothing.
		if (alpha <= 0.01F || text.isEmpty()) return;
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(x, y, 0.0F);
		pose.scale(scale, scale, 1.0F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		if (outline > 0) {
			// 8-way outline first, then a drop shadow below, all in black,
			// then the fill on top.
			g.setColor(0.0F, 0.0F, 0.0F, alpha);
			for (int ox = -1; ox <= 1; ox++) {
				for (int oy = -1; oy <= 1; oy++) {
					if (ox == 0 && oy == 0) continue;
					glyphs(g, text, ox * outline, oy * outline);
				}
			}
			// The drop shadow is offset by (outline, 2 * outline), below and to the right.
			glyphs(g, text, outline, outline * 2);
		}
		g.setColor(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F, alpha);
		glyphs(g, text, 0, 0);
		// Resets the tint so later blits are not colored.
		g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		pose.popPose();
	}

	private static void glyphs(GuiGraphics g, String text,
			int ox, int oy) {
		int px = ox;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int idx = GLYPHS.indexOf(c);
			if (idx >= 0) {
				int col = idx % COLUMNS, row = idx / COLUMNS;
				// Shifts up by CAP_TOP so y is the cap top rather than the cell top. Only the
				// glyph's LEFT..RIGHT slice is sampled.
				g.blit(ATLAS, px, oy - CAP_TOP,
						col * CELL + LEFT[idx], row * CELL,
						RIGHT[idx] - LEFT[idx], CELL, ATLAS_W, ATLAS_H);
			}
			px += advance(c);
		}
	}

	public static void drawCentered(GuiGraphics g, String text,
			float cx, float y, float scale, int rgb, float alpha, int outline) {
		draw(g, text, cx - width(text, scale) / 2, y, scale, rgb, alpha, outline);
	}
}
