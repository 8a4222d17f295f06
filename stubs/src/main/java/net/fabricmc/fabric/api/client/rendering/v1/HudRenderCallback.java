// Stand-in for Fabric API's HUD callback, called after the vanilla HUD.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(handlers -> (graphics, delta) ->
            handlers.forEach(h -> h.onHudRender(graphics, delta)));

    void onHudRender(GuiGraphics graphics, DeltaTracker delta);
}
