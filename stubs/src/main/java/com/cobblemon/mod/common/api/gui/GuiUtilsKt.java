// Stand-in for the creature mod's portrait drawing: the placeholder model over the 21-unit portrait square.
package com.cobblemon.mod.common.api.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

public final class GuiUtilsKt {
    private GuiUtilsKt() {
    }

    public static void drawPosablePortrait(ResourceLocation identifier, PoseStack matrixStack, float scale, float contextScale,
            boolean reversed, FloatingState state, float partialTicks, float limbSwing, float limbSwingAmount,
            float ageInTicks, float headYaw, float headPitch, boolean doQuaternion, float r, float g, float b, float a) {
        // A fixed box; Cobblemon renders the model with scale, angles and tint.
        ModelPlaceholder.draw(identifier, matrixStack, -9.5F, 12F, 11.5F, 33F);
    }
}
