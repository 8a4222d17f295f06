// Stand-in for the game's world renderer: the camera, the FOV and the held item of each frame
// (no world is drawn; the host reads what each step gave).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /** What the last frame used: its FOV, and whether the hand was drawn. */
    public double lastFov;
    public boolean handDrawn;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void renderLevel(float partialTick) {
        handDrawn = false;
        if (minecraft.player == null || minecraft.level == null) return;
        mainCamera.setup(minecraft.level, minecraft.player, false, false, partialTick);
        lastFov = getFov(mainCamera, partialTick, true);
        renderItemInHand(mainCamera, partialTick, new Matrix4f());
    }

    public double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get() : 70.0;
    }

    public void renderItemInHand(Camera camera, float partialTick, Matrix4f projection) {
        handDrawn = true;
    }
}
