// Stand-in for the game's block tags (the ones the host world binds).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> SLABS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("slabs"));
    public static final TagKey<Block> WOODEN_SLABS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("wooden_slabs"));

    private BlockTags() {
    }
}
