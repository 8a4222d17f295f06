// Stand-in for the game's sound list.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_NO = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.villager.no"));

    private SoundEvents() {
    }
}
