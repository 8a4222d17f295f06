// Stand-in for the game's living entity: the network glide (lerpTo), body and head rotation,
// and the walk animation worked out from each tick's step.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    /** The walk animation: its speed eases toward the step length, its position runs on. */
    public float walkSpeed;
    public float walkPosition;
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot, lerpXRot;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    @Override
    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }

    @Override
    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    /** Where the server says the entity is: glided to over the given number of ticks. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        lerpXRot = xRot;
        lerpSteps = steps;
    }

    public int lerpSteps() {
        return lerpSteps;
    }

    @Override
    public void tick() {
        super.tick();
        if (lerpSteps > 0) {
            setPos(getX() + (lerpX - getX()) / lerpSteps, getY() + (lerpY - getY()) / lerpSteps,
                    getZ() + (lerpZ - getZ()) / lerpSteps);
            setYRot(getYRot() + (lerpYRot - getYRot()) / lerpSteps);
            setXRot(getXRot() + (lerpXRot - getXRot()) / lerpSteps);
            lerpSteps--;
        }
        calculateEntityAnimation(false);
    }

    public void calculateEntityAnimation(boolean flying) {
        double dx = getX() - xo;
        double dy = flying ? getY() - yo : 0;
        double dz = getZ() - zo;
        float step = Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F);
        walkSpeed += (step - walkSpeed) * 0.4F;
        walkPosition += walkSpeed;
    }
}
