// Stand-in for the game's block list: the few blocks the host world is built from.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Shapes.empty()));
    public static final Block STONE = register("stone", new Block(Shapes.block()));
    public static final Block OAK_SLAB = register("oak_slab", new Block(Shapes.box(0, 0, 0, 1, 0.5, 1)));
    public static final Block STONE_SLAB = register("stone_slab", new Block(Shapes.box(0, 0, 0, 1, 0.5, 1)));

    static {
        // Bound at class load here; the game binds tags from data packs when a world loads.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.SLABS, OAK_SLAB, STONE_SLAB);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.WOODEN_SLABS, OAK_SLAB);
    }

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
