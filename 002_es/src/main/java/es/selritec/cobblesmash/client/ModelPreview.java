package es.selritec.cobblesmash.client;

import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a fighter's 3D model for the editors, using Cobblemon's own profile
 * rendering clipped to a square of the GUI.
 */
final class ModelPreview {

    /** The square size, in GUI pixels, the offsets and scale below are tuned for. */
    private static final float REFERENCE = 66.0F;

    /** The pose of the shape being shown; replaced when the shape changes. */
    private FloatingState state = new FloatingState();
    private String showing = "";

    /** Animations asked for since the last draw; played at the next one. */
    private Set<String> queued;

    /** Whether the current shape has been drawn at least once; queued animations wait for it. */
    private boolean drawn;

    /** Whether drawing has failed; a broken frame must not spam the log. */
    private boolean broken;

    /**
     * Asks for animations by name, played at the next draw of this shape.
     */
    void play(Set<String> names) {
        // Replaces any request not yet played; only the latest set is played.
        this.queued = names;
    }

    /**
     * Paints a species inside the given square, clipped so the model cannot
     * spill out of it.
     */
    void draw(GuiGraphics graphics, String species, List<String> aspects, int x, int y, int size, float ticks) {
        // After one failure this preview draws nothing for the rest of its life, so a broken model
        // logs once instead of every frame.
        if (broken) {
            return;
        }
        // A species that does not parse as a resource id draws nothing and leaves the current pose
        // untouched.
        ResourceLocation id = ResourceLocation.tryParse(species);
        if (id == null) {
            return;
        }
        // The aspects list's text form is part of the key, so the same species with other aspects
        // counts as a new shape.
        String shape = species + aspects;
        if (!shape.equals(showing)) {
            // A fresh state stops pose and animations of the old shape carrying over, and clearing
            // drawn holds queued animations until the new shape has been drawn.
            state = new FloatingState();
            showing = shape;
            drawn = false;
        }
        PoseStack pose = graphics.pose();
        boolean pushed = false;
        boolean clipped = false;
        try {
            state.setCurrentAspects(new HashSet<>(aspects));
            // Until the shape has been drawn once, the queue is kept for a later draw.
            if (queued != null && drawn) {
                state.addFirstAnimation(queued);
                queued = null;
            }
            // For example, a square of 132 gives scale 2, so the model is drawn at 4 and lifted 20
            // pixels.
            float scale = size / REFERENCE;
            // Flushing first keeps GUI already batched from being cut by the scissor below.
            graphics.flush();
            graphics.enableScissor(x, y, x + size, y + size);
            // These flags let finally undo only the steps that actually ran.
            clipped = true;
            pose.pushPose();
            pushed = true;
            // Offsets and scale shrink with the square.
            pose.translate(x + size / 2.0F, y - 10.0F * scale, 0.0F);
            pose.scale(2.0F * scale, 2.0F * scale, 2.0F * scale);
            Quaternionf rotation = QuaternionUtilsKt.fromEulerXYZDegrees(new Quaternionf(), new Vector3f(13F, 325F, 0F));
            PokemonGuiUtilsKt.drawProfilePokemon(
                    id,
                    pose,
                    rotation,
                    PoseType.PROFILE,
                    state,
                    ticks,
                    20F,
                    ProfileTransformType.SUMMARY,
                    false,
                    false,
                    1F,
                    1F,
                    1F,
                    1F,
                    0F,
                    0F,
                    13
            );
            // Flushed while the scissor is still on, so the model's batched geometry is clipped
            // too.
            graphics.flush();
            drawn = true;
        } catch (Throwable failure) {
            broken = true;
            SmashClient.LOGGER.warn("Fighter preview switched off: Cobblemon could not draw it", failure);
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
