// Stand-in for the creature mod's model pose state: the aspects shown and the animations asked for.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FloatingState {
    private Set<String> currentAspects = Set.of();
    public final List<Set<String>> animations = new ArrayList<>();

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setCurrentAspects(Set<String> aspects) {
        currentAspects = aspects;
    }

    public void addFirstAnimation(Set<String> names) {
        animations.add(names);
    }
}
