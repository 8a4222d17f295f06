// Stand-in for NeoForge's mod loading: finds each mod by its neoforge.mods.toml, constructs its @Mod
// class with a real mod bus (dependencies first), posts the registration events, and fires the
// game-bus events of the connection, the tick and each HUD layer.
package standin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NeoForgeLoader implements Loader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    @Override
    public void start(Minecraft minecraft) {
        List<ModFiles> mods = ModFiles.find("META-INF/neoforge.mods.toml");
        List<String> ids = mods.stream().map(m -> m.tomlValues("[[mods]]", "modId").get(0)).toList();
        ModList.get().setLoaded(ids);
        List<String> built = new ArrayList<>();
        List<IEventBus> buses = new ArrayList<>();
        while (built.size() < mods.size()) {
            for (ModFiles mod : mods) {
                String id = mod.tomlValues("[[mods]]", "modId").get(0);
                List<String> needs = mod.tomlValues("[[dependencies.", "modId").stream().filter(ids::contains).toList();
                if (built.contains(id) || !built.containsAll(needs)) continue;
                buses.add(construct(mod, id));
                built.add(id);
            }
        }
        for (IEventBus bus : buses) {
            bus.post(new RegisterPayloadHandlersEvent());
            bus.post(new RegisterKeyMappingsEvent(minecraft.options));
            bus.post(new RegisterGuiLayersEvent(layers));
        }
    }

    private static IEventBus construct(ModFiles mod, String id) {
        IEventBus bus = BusBuilder.builder().build();
        for (String name : mod.classNames()) {
            if (!id.equals(modId(name))) continue;
            try {
                Class<?> type = Class.forName(name);
                if (Arrays.asList(type.getAnnotation(Mod.class).dist()).contains(FMLEnvironment.dist)) {
                    // NeoForge also accepts constructors that take the mod container or dist; this
                    // stub needs a public one taking only an IEventBus.
                    type.getConstructor(IEventBus.class).newInstance(bus);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + id, e);
            }
        }
        return bus;
    }

    /** The @Mod value a class carries, read from its bytes without loading it. */
    private static String modId(String className) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (node.visibleAnnotations == null) return null;
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (MOD.equals(annotation.desc)) return (String) annotation.values.get(annotation.values.indexOf("value") + 1);
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + className, e);
        }
    }

    @Override
    public void joined(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void left(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void renderVanillaHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta) {
        for (ResourceLocation layer : Gui.LAYERS) {
            // Unlike NeoForge, no RenderGuiLayerEvent.Post follows the layer.
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, graphics, delta)).isCanceled()) {
                minecraft.gui.renderLayer(layer, graphics);
            }
        }
    }

    @Override
    public void renderModHud(Minecraft minecraft, GuiGraphics graphics, DeltaTracker delta) {
        layers.forEach((id, layer) -> {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id, graphics, delta)).isCanceled()) {
                layer.render(graphics, delta);
            }
        });
    }
}
