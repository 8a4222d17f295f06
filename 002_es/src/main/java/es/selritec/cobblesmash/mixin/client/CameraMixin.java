package es.selritec.cobblesmash.mixin.client;

import es.selritec.cobblesmash.client.SmashCamera;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reframes the camera over the fight: when SmashCamera supplies a view, its position and rotation
 * replace the camera's own.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Shadow protected abstract void method_19325(float yaw, float pitch);

    /**
     * TAIL so the override lands after the camera's own setup, which would otherwise overwrite it.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void cobblesmash$frameTheFight(class_1922 level, class_1297 entity, boolean detached,
                                           boolean thirdPersonReverse, float partialTick,
                                           CallbackInfo ci) {
        class_4184 self = (class_4184) (Object) this;
        // The camera's current values are passed in; a null result leaves the camera exactly as
        // setup placed it.
        double[] view = SmashCamera.view(partialTick, self.method_19326(), self.method_19330(),
                self.method_19329());
        if (view != null) {
            method_19327(view[0], view[1], view[2]);
            // Elements 3 and 4 are narrowed to float for the yaw and pitch parameters.
            method_19325((float) view[3], (float) view[4]);
        }
    }
}
