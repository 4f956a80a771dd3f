// Stand-in for Forge 1.20.1 (net.minecraftforge.registries.ForgeRegistries): not Forge's code.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.List;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = view(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = view(BuiltInRegistries.f_256974_);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = view(BuiltInRegistries.ATTRIBUTE);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = view(BuiltInRegistries.MENU);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = view(BuiltInRegistries.BLOCK_ENTITY_TYPE);

    /** Stand-in: the registries the loader fires a RegisterEvent for, in Forge's order. */
    public static final List<Registry<?>> STAND_IN_LOAD_ORDER = List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ATTRIBUTE,
            BuiltInRegistries.BLOCK, BuiltInRegistries.f_257033_, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU,
            BuiltInRegistries.CREATIVE_MODE_TAB);

    /**
     * Each view is a thin wrapper over the vanilla registry with three methods, while Forge's
     * registries also offer containsKey, iteration over values and more.
     */
    @SuppressWarnings("unchecked")
    private static <V> IForgeRegistry<V> view(Registry<V> registry) {
        return new IForgeRegistry<>() {
            public ResourceKey<Registry<V>> getRegistryKey() {
                return (ResourceKey<Registry<V>>) registry.key();
            }

            public ResourceLocation getKey(V value) {
                return registry.m_7981_(value);
            }

            public V getValue(ResourceLocation key) {
                return registry.m_7745_(key);
            }
        };
    }
}
