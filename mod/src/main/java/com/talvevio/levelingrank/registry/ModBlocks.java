/*
 * Declares the configuration station block in a deferred register for the levelingrank namespace.
 * The block instance is built lazily by the supplier when Forge fires the block registry event,
 * after register attaches BLOCKS to the bus.
 */
package com.talvevio.levelingrank.registry;

import com.talvevio.levelingrank.configurationstation.block.ConfigurationStationBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "levelingrank");

    /**
     * Other registrations call get() on this object (the block item in ModItems and the block
     * entity type in ModBlockEntities), so they depend on this entry existing under the id
     * configuration_station.
     */
    public static final RegistryObject<Block> CONFIGURATION_STATION = BLOCKS.register("configuration_station",
            () -> new ConfigurationStationBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(3.5f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60999_()));

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
