/*
 * Declares the block entity types of the "levelingrank" namespace through a Forge
 * DeferredRegister, one for each machine block. Each supplier pairs a block entity constructor
 * with the block from ModBlocks that may host it, and runs only once the register is attached to a
 * mod event bus and the registry event fires.
 */
package com.talvevio.levelingrank.items;

import com.talvevio.levelingrank.items.deconstructorblock.RarityDeconstructorBlockEntity;
import com.talvevio.levelingrank.items.powerenchant.PowerEnchantBlockEntity;
import com.talvevio.levelingrank.items.raritytable.RarityInfusionBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "levelingrank");

    /**
     * The block is read inside the supplier, so ModBlocks must already be registered when this
     * runs. The RarityDeconstructorBlockEntity constructor calls RARITY_DECONSTRUCTOR_BE.get()
     * itself, so no instance can exist before this type is registered.
     */
    public static final RegistryObject<BlockEntityType<RarityDeconstructorBlockEntity>> RARITY_DECONSTRUCTOR_BE =
            BLOCK_ENTITIES.register("rarity_deconstructor",
                    () -> BlockEntityType.Builder.m_155273_(
                            RarityDeconstructorBlockEntity::new,
                            ModBlocks.RARITY_DECONSTRUCTOR.get()
                    ).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PowerEnchantBlockEntity>> POWER_ENCHANT_TABLE_BE =
            BLOCK_ENTITIES.register("power_enchant_table",
                    () -> BlockEntityType.Builder.m_155273_(
                            PowerEnchantBlockEntity::new,
                            ModBlocks.POWER_ENCHANT_TABLE.get()
                    ).m_58966_(null));

    /**
     * The registry id is rarity_infusion_table, even though the field name leaves out the word
     * table.
     */
    public static final RegistryObject<BlockEntityType<RarityInfusionBlockEntity>> RARITY_INFUSION_BE =
            BLOCK_ENTITIES.register("rarity_infusion_table",
                    () -> BlockEntityType.Builder.m_155273_(
                            RarityInfusionBlockEntity::new,
                            ModBlocks.RARITY_INFUSION_TABLE.get()
                    ).m_58966_(null));
}
