// Stand-in for the game's world: blocks by position, and the block boxes an entity collides with.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level implements BlockGetter {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /** The world boxes of every block within the area, each asked for its shape for this entity. */
    public List<AABB> getBlockCollisions(Entity entity, AABB area) {
        List<AABB> boxes = new ArrayList<>();
        CollisionContext context = CollisionContext.of(entity);
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() + 1 < area.minX || pos.getX() > area.maxX || pos.getY() + 1 < area.minY
                    || pos.getY() > area.maxY || pos.getZ() + 1 < area.minZ || pos.getZ() > area.maxZ) continue;
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos, context).toAabbs()) {
                boxes.add(box.move(pos.getX(), pos.getY(), pos.getZ()));
            }
        }
        return boxes;
    }
}
