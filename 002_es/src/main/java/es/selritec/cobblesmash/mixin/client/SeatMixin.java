/*
 * Forces wantsToStopRiding to report false on client-side players while the smash HUD is active,
 * so vanilla's dismount request is never made.
 */
package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.SmashClient;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the client player from asking to dismount while the smash HUD is
 * active.
 */
@Mixin(Player.class)
public abstract class SeatMixin {

    @Inject(method = "wantsToStopRiding()Z", at = @At("HEAD"), cancellable = true)
    private void cobblesmash$stayOnTheSeat(CallbackInfoReturnable<Boolean> cir) {
        // The isClientSide check limits this to the client's player instances, and players on the
        // server side keep vanilla behaviour.
        if (((Player) (Object) this).level().isClientSide && SmashClient.hudActive()) {
            cir.setReturnValue(false);
        }
    }
}
