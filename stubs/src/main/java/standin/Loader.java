// Stand-in for a mod loader's part in the game: it starts the mods and fires their hooks.
package standin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public interface Loader {
    void start(Minecraft minecraft);

    void joined(Minecraft minecraft);

    void left(Minecraft minecraft);

    void tickEnd(Minecraft minecraft);

    void renderVanillaHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta);

    void renderModHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta);

    static Loader named(String name) {
        return switch (name) {
            case "neoforge" -> new NeoForgeLoader();
            case "fabric" -> new FabricModLoader();
            default -> throw new IllegalArgumentException("Unknown loader " + name + " (neoforge or fabric)");
        };
    }
}
