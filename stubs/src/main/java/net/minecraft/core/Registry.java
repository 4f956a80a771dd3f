// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry): not the game's code.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Stand-in: adds an entry (ids in order of registration); a taken id throws. */
    <V extends T> V register(ResourceLocation id, V value);

    @Nullable T m_7745_(@Nullable ResourceLocation id);

    boolean m_7804_(ResourceLocation id);

    @Nullable ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
}
