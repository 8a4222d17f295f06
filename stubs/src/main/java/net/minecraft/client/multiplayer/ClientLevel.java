// Stand-in for the game's client world: its entities by id, ticked as the game does.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public ClientLevel() {
        super(true);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** Each entity not riding ticks, then its passengers ride along, old positions saved first. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isPassenger()) continue;
            entity.setOldPosAndRot();
            entity.tick();
            for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
                passenger.setOldPosAndRot();
                passenger.rideTick();
            }
        }
    }
}
