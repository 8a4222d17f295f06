/*
 * Hooks camera setup so that a view from SmashCamera can replace the vanilla camera's position and
 * rotation. The vanilla position and angles go into SmashCamera.view, along with the partial tick.
 * A null result leaves the camera untouched.
 */
package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.SmashCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reframes the camera over the fight: when SmashCamera supplies a view, its position and rotation
 * replace the camera's own.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow protected abstract void setPosition(double x, double y, double z);

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /**
     * Injected at TAIL, so vanilla setup has already placed the camera and its values can be read
     * as the starting point before being overwritten.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void cobblesmash$frameTheFight(BlockGetter level, Entity entity, boolean detached,
                                           boolean thirdPersonReverse, float partialTick,
                                           CallbackInfo ci) {
        Camera self = (Camera) (Object) this;
        double[] view = SmashCamera.view(partialTick, self.getPosition(), self.getYRot(),
                self.getXRot());
        // A null view means no fight framing for this frame, so the vanilla camera stays as
        // computed.
        if (view != null) {
            // The array is read as x, y, z, then yaw at index 3 and pitch at index 4.
            setPosition(view[0], view[1], view[2]);
            setRotation((float) view[3], (float) view[4]);
        }
    }
}
