/*
 * Registers the configuration station's block entity type under the levelingrank namespace through
 * a Forge deferred register. Call register with the mod event bus so the supplier runs during
 * registry events.
 */
package com.talvevio.levelingrank.registry;

import com.talvevio.levelingrank.configurationstation.block.entity.ConfigurationStationBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "levelingrank");

    /**
     * The supplier reads ModBlocks.CONFIGURATION_STATION.get(), so it only resolves once the block
     * register has also been attached to the bus and the block exists.
     */
    public static final RegistryObject<BlockEntityType<ConfigurationStationBlockEntity>> CONFIGURATION_STATION =
            BLOCK_ENTITIES.register("configuration_station",
                    () -> BlockEntityType.Builder.m_155273_(
                            ConfigurationStationBlockEntity::new,
                            ModBlocks.CONFIGURATION_STATION.get()
                    ).m_58966_(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
