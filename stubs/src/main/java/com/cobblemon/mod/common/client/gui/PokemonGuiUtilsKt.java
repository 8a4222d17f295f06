// Stand-in for the creature mod's profile model drawing: the placeholder model over the profile square.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.gui.ModelPlaceholder;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(ResourceLocation species, PoseStack matrixStack, Quaternionf rotation,
            PoseType poseType, FloatingState state, float partialTicks, float scale, ProfileTransformType transformType,
            boolean applyProfileTransform, boolean applyBaseScale, float r, float g, float b, float a,
            float headYaw, float headPitch, float light) {
        // A fixed box; Cobblemon renders the model with rotation, pose, scale and tint.
        ModelPlaceholder.draw(species, matrixStack, -16F, 6F, 16F, 38F);
    }
}
