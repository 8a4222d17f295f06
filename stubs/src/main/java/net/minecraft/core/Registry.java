// Stand-in for the game's registry: ids both ways, and the tags its entries carry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class Registry<T> {
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<T, Set<TagKey<T>>> tags = new IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        ids.put(value, id);
        return value;
    }

    /**
     * An unregistered value gives null here, while the game's block registry, which has a default
     * entry, gives that default id instead.
     */
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        for (T value : values) tags.computeIfAbsent(value, v -> new HashSet<>()).add(tag);
    }

    public boolean isTagged(T value, TagKey<T> tag) {
        return tags.getOrDefault(value, Set.of()).contains(tag);
    }
}
