// Stand-in for the game's player: asked each tick whether it wants off its mount, and obeyed.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean wantsToStopRiding() {
        return isShiftKeyDown();
    }

    @Override
    public void rideTick() {
        if (isPassenger() && wantsToStopRiding()) {
            stopRiding();
            tick();
            return;
        }
        super.rideTick();
    }
}
