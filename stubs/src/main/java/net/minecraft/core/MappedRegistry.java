// Stand-in for Minecraft 1.20.1 (net.minecraft.core.MappedRegistry): not the game's code.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Unlike the game, there is no frozen-registry check and no numeric id, so registering is
     * allowed at any time.
     */
    @Override public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        ResourceKey<T> k = ResourceKey.create(key, id);
        byId.put(id, value);
        byKey.put(k, value);
        byValue.put(value, k);
        return value;
    }

    @Override @Nullable public synchronized T m_7745_(@Nullable ResourceLocation id) { return byId.get(id); }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override @Nullable public synchronized ResourceLocation m_7981_(T value) {
        ResourceKey<T> k = byValue.get(value);
        return k == null ? null : k.location();
    }

    @Override public synchronized Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return Collections.unmodifiableMap(byKey).entrySet(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
