package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.MotionPredictor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the predicted fighter pass soft platforms during a replay collision, as the server lets it:
 * the block's collision shape is empty for it when the motion predictor says the platform is passed.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class SoftPlatformMixin {

    @Inject(method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("RETURN"), cancellable = true)
    private void cobblesmash$passSoft(BlockGetter level, BlockPos pos, CollisionContext context,
                                      CallbackInfoReturnable<VoxelShape> cir) {
        // Only replay collisions ask, so every other collision keeps the block's own shape.
        if (MotionPredictor.collidingNow() && context instanceof EntityCollisionContext entityContext
                && MotionPredictor.passesSoft(entityContext.getEntity(), (BlockState) (Object) this, pos,
                cir.getReturnValue())) {
            cir.setReturnValue(Shapes.empty());
        }
    }
}
