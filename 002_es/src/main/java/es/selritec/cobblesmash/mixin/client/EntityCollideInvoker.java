/*
 * Mixin accessor that lets mod code call Entity's non-public collide step, which returns the
 * requested movement vector after collisions clip it.
 */
package es.selritec.cobblesmash.mixin.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes vanilla's collision step, {@code Entity#collide}. */
@Mixin(Entity.class)
public interface EntityCollideInvoker {

    @Invoker("collide")
    Vec3 cobblesmash$collide(Vec3 wished);
}
