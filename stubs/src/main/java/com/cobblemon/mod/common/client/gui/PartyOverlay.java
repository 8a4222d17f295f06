// Stand-in for the creature mod's party overlay: a small party panel on the left of the HUD,
// drawn each frame by the host (the target of the client's party mixin).
package com.cobblemon.mod.common.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public class PartyOverlay {
    /** Frames in which the panel was painted. */
    public static int drawn;

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        drawn++;
        int top = graphics.guiHeight() / 2 - 40;
        for (int slot = 0; slot < 6; slot++) {
            graphics.fill(2, top + slot * 14, 24, top + slot * 14 + 12, 0xC0303848);
        }
    }
}
