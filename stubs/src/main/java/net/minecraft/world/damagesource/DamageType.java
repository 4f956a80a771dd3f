// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageType): not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;

import java.util.Set;

/** A damage type with its message id; the stand-in keeps the type's tags on it. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
    @SafeVarargs
    public DamageType(String msgId, TagKey<DamageType>... tags) { this(msgId, Set.of(tags)); }
}
