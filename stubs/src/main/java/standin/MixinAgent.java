// Stand-in for the loaders' Mixin bootstrap: a Java agent that starts the real Mixin library, adds
// the mixin configs named in the mods' metadata, and passes each game and creature-mod class
// through the Mixin transformer as it loads.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MixinAgent {
    private static final String[] TARGETS = {"net/minecraft/", "com/mojang/", "com/cobblemon/"};

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Set<String> configs = new LinkedHashSet<>();
        for (ModFiles mod : ModFiles.find("fabric.mod.json")) {
            JsonObject json = JsonParser.parseString(mod.text()).getAsJsonObject();
            if (!json.has("mixins")) continue;
            for (JsonElement entry : json.getAsJsonArray("mixins")) {
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        for (ModFiles mod : ModFiles.find("META-INF/neoforge.mods.toml")) configs.addAll(mod.tomlValues("[[mixins]]", "config"));
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // The loaders move Mixin through its phases the same way: the method is not public.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || !targeted(name)) return null;
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable failure) {
                    // The JVM drops a transformer's exception silently; say it before it does.
                    failure.printStackTrace();
                    throw failure;
                }
            }
        });
    }

    private static boolean targeted(String name) {
        for (String prefix : TARGETS) if (name.startsWith(prefix)) return true;
        return false;
    }
}
