package es.selritec.cobblesmash.client;

import com.cobblemon.mod.common.api.gui.GuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.mojang.blaze3d.vertex.PoseStack;

import es.selritec.cobblesmash.net.StatePayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a species as Cobblemon's portrait, scaled into a square and clipped
 * to it.
 */
final class Portraits {

    /** The square size the portrait offsets are tuned for. */
    private static final float REFERENCE = 21F;

    /** One pose state per species and aspects, so idle looping continues. */
    private static final Map<String, FloatingState> STATES = new HashMap<>();

    /**
     * Static: one failure turns off every portrait for the rest of the session.
     */
    private static boolean broken;

    private Portraits() {
    }

    /**
     * Draws a fighter's portrait inside the given square.
     */
    static void draw(GuiGraphics graphics, StatePayload.FighterView fighter, float x, float y, float size, float absoluteX, float absoluteY, float absoluteSize) {
        draw(graphics, fighter.species(), fighter.aspects(), fighter.baseScale(), x, y, size, absoluteX, absoluteY, absoluteSize);
    }

    /** Draws a species portrait at {@code x}, {@code y} scaled to {@code size},
     * clipped to the square given in absolute screen coordinates. */
    static void draw(GuiGraphics graphics, String speciesId, List<String> aspects, float baseScale, float x, float y, float size, float absoluteX, float absoluteY, float absoluteSize) {
        if (broken) {
            return;
        }
        ResourceLocation species = ResourceLocation.tryParse(speciesId);
        if (species == null) {
            return;
        }
        // Pushed and clipped state is undone in finally even when drawing fails.
        PoseStack pose = graphics.pose();
        boolean pushed = false;
        boolean clipped = false;
        try {
            String key = speciesId + aspects;
            // One state per key, never removed, so the map grows with each species and aspects
            // combination drawn.
            FloatingState state = STATES.computeIfAbsent(key, ignored -> new FloatingState());
            state.setCurrentAspects(new HashSet<>(aspects));
            // For example, a square of 42 gives factor 2.
            float factor = size / REFERENCE;
            // Flushing first keeps GUI already batched from being clipped.
            graphics.flush();
            // Start is truncated and end rounded up, so a fractional square is fully covered.
            graphics.enableScissor((int) absoluteX, (int) absoluteY, (int) Math.ceil(absoluteX + absoluteSize), (int) Math.ceil(absoluteY + absoluteSize));
            clipped = true;
            pose.pushPose();
            pushed = true;
            pose.translate(x, y, 0F);
            pose.scale(factor, factor, 1F);
            // Applied after scaling, so these offsets shrink and grow with the square.
            pose.translate(9.5F, -12F, 0F);
            GuiUtilsKt.drawPosablePortrait(species, pose, 10.66F, baseScale, false, state, 0F, 0F, 0F, 0F, 0F, 0F, false, 1F, 1F, 1F, 1F);
            // Flushed before the scissor is removed, so the portrait is clipped.
            graphics.flush();
        } catch (Throwable failure) {
            // A missing portrait is better than a broken screen.
            broken = true;
            SmashClient.LOGGER.warn("Fighter portraits switched off: Cobblemon could not draw one", failure);
        } finally {
            if (pushed) {
                pose.popPose();
            }
            if (clipped) {
                graphics.disableScissor();
            }
        }
    }
}
