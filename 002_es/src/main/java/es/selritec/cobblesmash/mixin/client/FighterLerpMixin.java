/*
 * Three hooks on LivingEntity's client-side movement updates. lerpTo carries a server position
 * target and a step count: entities the predictor drives drop it entirely, and other fighters
 * receive fewer steps. With require = 0 on every hook, the mod still loads if a target method
 * signature changes and that hook is missing.
 */
package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.MotionPredictor;
import es.selritec.cobblesmash.client.SmashClient;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps vanilla's interpolation and stride animation off entities that the
 * motion predictor drives, and shortens the glide of other fighters.
 */
@Mixin(LivingEntity.class)
public abstract class FighterLerpMixin {

    @Inject(method = "lerpTo(DDDFFI)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblesmash$predicted(double x, double y, double z, float yRot, float xRot, int steps,
                                       CallbackInfo ci) {
        // Cancelling at the head discards the server target, so vanilla interpolation never pulls
        // a predicted entity away from the predictor's position.
        if (MotionPredictor.predicts((Entity) (Object) this)) ci.cancel();
    }

    @Inject(method = "calculateEntityAnimation(Z)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblesmash$predictedStride(boolean flying, CallbackInfo ci) {
        // Vanilla stride animation is skipped for predicted entities unless
        // MotionPredictor.striding() allows it.
        if (MotionPredictor.predicts((Entity) (Object) this)
                && !MotionPredictor.striding()) ci.cancel();
    }

    /** Caps the interpolation steps of fighters to the configured smoothing (1 to 3). */
    @ModifyVariable(method = "lerpTo(DDDFFI)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private int cobblesmash$shortGlide(int steps) {
        Entity self = (Entity) (Object) this;
        // For example, with steps 6 and fighterSmoothing 0, clamp gives 1 and min gives 1. With
        // fighterSmoothing 5, the result is 3, and non-fighters keep 6.
        return self.level().isClientSide && SmashClient.isFighter(self.getId())
                ? Math.min(steps, Mth.clamp(SmashClient.config.fighterSmoothing, 1, 3))
                : steps;
    }
}
