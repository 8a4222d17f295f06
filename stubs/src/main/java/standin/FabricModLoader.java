// Stand-in for the Fabric loader: runs every main entry point named in the fabric.mod.json files on
// the classpath, then every client one, and invokes Fabric API's events.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public final class FabricModLoader implements Loader {
    @Override
    public void start(Minecraft minecraft) {
        List<JsonObject> mods = ModFiles.find("fabric.mod.json").stream()
                .map(m -> JsonParser.parseString(m.text()).getAsJsonObject()).toList();
        for (String point : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(point)) continue;
                for (JsonElement entry : entrypoints.getAsJsonArray(point)) {
                    try {
                        // Only plain class names work here; fabric.mod.json's object entries with
                        // an adapter and Class::member references, which Fabric accepts, fail.
                        Object instance = Class.forName(entry.getAsString()).getConstructor().newInstance();
                        // Dispatch goes by the instance's type, not by the list the entry is in,
                        // so a main entry that implements only ClientModInitializer still runs.
                        if (instance instanceof ModInitializer main) main.onInitialize();
                        else ((ClientModInitializer) instance).onInitializeClient();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not create entry point " + entry, e);
                    }
                }
            }
        }
    }

    @Override
    public void joined(Minecraft minecraft) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(minecraft.getConnection(), minecraft.getConnection()::send, minecraft);
    }

    @Override
    public void left(Minecraft minecraft) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    @Override
    public void renderVanillaHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta) {
        for (ResourceLocation layer : Gui.LAYERS) minecraft.gui.renderLayer(layer, graphics);
    }

    @Override
    public void renderModHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta) {
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
    }
}
