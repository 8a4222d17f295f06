/*
 * Cancels Cobblemon's party overlay render at its first instruction whenever SmashClient reports
 * the HUD active. @Pseudo and require = 0 let the mod load even if that class or method is absent,
 * and two method names with remapping off let either name match.
 */
package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.SmashClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the Cobblemon party overlay while the smash HUD is active.
 */
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/gui/PartyOverlay")
public abstract class PartyOverlayMixin {

    @Inject(method = {"render", "method_1753"}, at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void cobblesmash$noParty(GuiGraphics graphics, DeltaTracker delta, CallbackInfo ci) {
        if (SmashClient.hudActive()) ci.cancel();
    }
}
