// Stand-in for the game's GUI drawing: a plain software painter onto an image of the GUI size.
// Every draw goes through the pose matrix, the scissor and the colour set by setColor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class GuiGraphics {
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();
    private static final java.awt.Font TEXT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static GuiGraphics current;

    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final float[] tint = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft, int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setFont(TEXT);
        current = this;
    }

    /** The painter of the frame being drawn, for renderers that are handed only a pose. */
    public static GuiGraphics current() {
        return current;
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        tint[0] = red;
        tint[1] = green;
        tint[2] = blue;
        tint[3] = alpha;
    }

    /**
     * Does nothing: every draw lands on the image at once, where the game flushes its buffered
     * batches.
     */
    public void flush() {
    }

    /**
     * Runs the drawing directly, with no flush afterwards as the game does.
     */
    public void drawManaged(Runnable drawing) {
        drawing.run();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fill(pose.last().pose(), x1, y1, x2, y2, color);
    }

    /** A filled rectangle under the given matrix, for renderers drawing in their own pose. */
    public void fill(Matrix4f matrix, float x1, float y1, float x2, float y2, int color) {
        paint(matrix, new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)),
                tinted(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        Graphics2D g = prepare(pose.last().pose());
        g.setPaint(new GradientPaint(0, y1, tinted(top), 0, y2, tinted(bottom)));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // A colour with no alpha byte is drawn opaque, as the game does.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) text(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        text(text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** The texture's u,v region (in a texture of the given size) stretched over x,y,width,height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        float sx = source.getWidth() / (float) textureWidth, sy = source.getHeight() / (float) textureHeight;
        int u0 = Math.round(u * sx), v0 = Math.round(v * sy);
        int u1 = Math.max(u0 + 1, Math.round((u + uWidth) * sx)), v1 = Math.max(v0 + 1, Math.round((v + vHeight) * sy));
        BufferedImage region = new BufferedImage(u1 - u0, v1 - v0, BufferedImage.TYPE_INT_ARGB);
        for (int py = v0; py < v1; py++) {
            for (int px = u0; px < u1; px++) {
                int argb = px < source.getWidth() && py < source.getHeight() ? source.getRGB(px, py) : 0;
                region.setRGB(px - u0, py - v0, tinted(argb).getRGB());
            }
        }
        prepare(pose.last().pose()).drawImage(region, x, y, width, height, null);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() {
        // An empty stack throws NoSuchElementException here, where the game throws
        // IllegalStateException for the underflow.
        scissors.pop();
    }

    private void text(String text, int x, int y, int color) {
        Graphics2D g = prepare(pose.last().pose());
        g.setColor(tinted(color));
        // Text uses the AWT monospaced font with its baseline 7 pixels down, so glyphs need not
        // match the widths Font reports.
        g.drawString(text, x, y + 7);
    }

    private void paint(Matrix4f matrix, Shape shape, Color color) {
        Graphics2D g = prepare(matrix);
        g.setColor(color);
        g.fill(shape);
    }

    private Graphics2D prepare(Matrix4f m) {
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.peek());
        // Only the 2D affine part of the pose is used, so depth and perspective terms are dropped.
        canvas.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return canvas;
    }

    private Color tinted(int argb) {
        return new Color(channel(argb >> 16, tint[0]), channel(argb >> 8, tint[1]), channel(argb, tint[2]),
                channel(argb >>> 24, tint[3]));
    }

    private static int channel(int value, float factor) {
        return Math.max(0, Math.min(255, Math.round((value & 0xFF) * factor)));
    }

    private static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
                // A missing texture throws here; the game draws its missing-texture placeholder
                // instead.
                if (in == null) throw new IllegalStateException("Missing texture " + path);
                return ImageIO.read(in);
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable texture " + path, e);
            }
        });
    }
}
