// Stand-in for the game's HUD: its vanilla layers paint nothing but report that they were drawn;
// the overlay message is printed and painted.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

public class Gui {
    public static final List<ResourceLocation> LAYERS = List.of("camera_overlays", "crosshair", "hotbar", "jump_meter",
            "experience_bar", "player_health", "armor_level", "food_level", "vehicle_health", "air_level",
            "selected_item_name", "experience_level", "effects", "overlay_message", "chat")
            .stream().map(ResourceLocation::withDefaultNamespace).toList();
    private static final ResourceLocation OVERLAY_MESSAGE = ResourceLocation.withDefaultNamespace("overlay_message");

    private final Minecraft minecraft;
    public final List<ResourceLocation> drawnLayers = new ArrayList<>();
    public Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        // The animate flag is ignored, and the message is also printed, which the game does not
        // do.
        System.out.println("[overlay] " + message.getString());
    }

    public void renderLayer(ResourceLocation layer, GuiGraphics graphics) {
        drawnLayers.add(layer);
        if (layer.equals(OVERLAY_MESSAGE) && overlayMessage != null) {
            graphics.drawCenteredString(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFF);
        }
    }
}
