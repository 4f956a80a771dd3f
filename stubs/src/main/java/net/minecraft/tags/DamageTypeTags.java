// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.DamageTypeTags): not the game's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ = TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("is_explosion"));

    static {
        // Contents are set in code here; the game loads this tag from data.
        TagKey.standInDefine(f_268415_, "explosion", "player_explosion", "fireworks", "bad_respawn_point");
    }
}
