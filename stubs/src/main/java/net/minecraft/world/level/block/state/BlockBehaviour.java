// Stand-in for the game's block behaviour; its state base answers the collision shape.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        private final VoxelShape shape;

        protected BlockStateBase(VoxelShape shape) {
            this.shape = shape;
        }

        /** The shape that blocks an entity's move, asked once per block per collision. */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }
    }
}
