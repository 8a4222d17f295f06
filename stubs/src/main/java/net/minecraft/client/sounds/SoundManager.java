// Stand-in for the game's sound system: no device; each sound's id is printed and kept.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    public final List<ResourceLocation> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound.getLocation());
        System.out.println("[sound] " + sound.getLocation());
    }
}
