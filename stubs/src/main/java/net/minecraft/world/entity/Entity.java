// Stand-in for the game's entity: position and old position, box, rotations, riding, and the
// collision step that trims a move against the level's block shapes.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public class Entity {
    private static final double EPSILON = 1.0E-7;
    private static int nextId = 1;

    private final int id = nextId++;
    private final Level level;
    private final float width;
    private final float height;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private boolean onGround;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void tick() {
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Between the old and the current position, as the frame is drawn. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getBbWidth() {
        return width;
    }

    public float getBbHeight() {
        return height;
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYBodyRot(float rot) {
    }

    public void setYHeadRot(float rot) {
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Always seats the rider and returns true; the game first checks whether the ride is allowed
     * and can return false.
     */
    public boolean startRiding(Entity mount) {
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        mount.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    /** A passenger's tick: kept on its seat, then ticked. */
    public void rideTick() {
        // Positions the rider before its tick; the game ticks the passenger first and then has the
        // vehicle position it.
        if (vehicle != null) vehicle.positionRider(this);
        tick();
    }

    protected void positionRider(Entity passenger) {
        // A fixed seat at three quarters of the height; the game asks the vehicle for its
        // passenger attachment point.
        passenger.setPos(x, y + height * 0.75, z);
    }

    /** The move left after the level's block boxes trim it: up/down first, then x, then z. */
    private Vec3 collide(Vec3 move) {
        AABB box = getBoundingBox();
        AABB area = new AABB(box.minX + Math.min(0, move.x), box.minY + Math.min(0, move.y), box.minZ + Math.min(0, move.z),
                box.maxX + Math.max(0, move.x), box.maxY + Math.max(0, move.y), box.maxZ + Math.max(0, move.z));
        List<AABB> blocks = level.getBlockCollisions(this, area);
        // Y always goes first, then X, then Z, with no step-up; the game orders X and Z by the
        // larger move and also collides with entities and the world border.
        double dy = clip(Direction.Axis.Y, box, blocks, move.y);
        box = box.move(0, dy, 0);
        double dx = clip(Direction.Axis.X, box, blocks, move.x);
        box = box.move(dx, 0, 0);
        double dz = clip(Direction.Axis.Z, box, blocks, move.z);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(Direction.Axis axis, AABB box, List<AABB> blocks, double move) {
        for (AABB block : blocks) {
            if (!overlapsBeside(axis, box, block)) continue;
            if (move > 0 && box.max(axis) <= block.min(axis) + EPSILON) {
                move = Math.min(move, block.min(axis) - box.max(axis));
            } else if (move < 0 && box.min(axis) >= block.max(axis) - EPSILON) {
                move = Math.max(move, block.max(axis) - box.min(axis));
            }
        }
        return Math.abs(move) < EPSILON ? 0 : move;
    }

    private static boolean overlapsBeside(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other != axis && (a.max(other) - EPSILON <= b.min(other) || a.min(other) + EPSILON >= b.max(other))) {
                return false;
            }
        }
        return true;
    }
}
