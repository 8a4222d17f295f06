/*
 * Adjusts rendering in two places. While SmashCamera is framing, the field of view comes from
 * SmashCamera instead of vanilla. While the Smash HUD is active, the first-person hand and held
 * item are not drawn.
 */
package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.SmashCamera;
import es.selritec.cobblesmash.client.SmashClient;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Overrides the FOV while the fight camera frames, and hides the hand while the HUD is active. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /**
     * With require = 0, a missing or changed target method does not fail mixin application; the
     * override is just skipped.
     */
    @Inject(method = "getFov", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblesmash$lens(Camera camera, float partialTick, boolean useFovSetting,
                                  CallbackInfoReturnable<Double> cir) {
        // Setting the return value at HEAD cancels vanilla's FOV calculation, including the user's
        // FOV setting and effects.
        if (SmashCamera.framing()) cir.setReturnValue(SmashCamera.fov());
    }

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblesmash$noHand(Camera camera, float partialTick, Matrix4f projection,
                                    CallbackInfo ci) {
        // Cancelling at HEAD skips drawing the held item entirely for this frame.
        if (SmashClient.hudActive()) ci.cancel();
    }
}
