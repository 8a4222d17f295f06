// Stand-in for the creature mod's model renderer (a renderer is not rebuilt): a filled square
// labelled with the species' path, drawn in the caller's pose so a screenshot shows where the model sits.
package com.cobblemon.mod.common.api.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class ModelPlaceholder {
    private ModelPlaceholder() {
    }

    /** Only the creature mod's own species have models; any other is refused, as the mod does. */
    public static void draw(ResourceLocation species, PoseStack pose, float x1, float y1, float x2, float y2) {
        if (!species.getNamespace().equals("cobblemon")) throw new IllegalStateException("No model for " + species);
        GuiGraphics graphics = GuiGraphics.current();
        graphics.fill(pose.last().pose(), x1, y1, x2, y2, 0xFF000000 | (species.getPath().hashCode() & 0x7F7F7F) + 0x404040);
        pose.pushPose();
        pose.translate(x1 + 1, y1 + 1, 0);
        pose.scale(0.5F, 0.5F, 1);
        graphics.drawString(Minecraft.getInstance().font, species.getPath(), 0, 0, 0xFFFFFFFF, false);
        pose.popPose();
    }
}
