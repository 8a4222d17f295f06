// Stand-in for the game's block: one state, one collision shape.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final BlockState state;

    public Block(VoxelShape shape) {
        this.state = new BlockState(this, shape);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
