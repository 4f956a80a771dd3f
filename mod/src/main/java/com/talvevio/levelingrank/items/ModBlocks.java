/*
 * Registers the three machine blocks of the "levelingrank" namespace with a Forge
 * DeferredRegister. All three share one property chain, and the two tables add a per-state
 * function. ModItems and ModBlockEntities look these entries up with get() to build their block
 * items and block entity types under the same ids.
 */
package com.talvevio.levelingrank.items;

import com.talvevio.levelingrank.items.deconstructorblock.RarityDeconstructorBlock;
import com.talvevio.levelingrank.items.powerenchant.PowerEnchantBlock;
import com.talvevio.levelingrank.items.raritytable.RarityInfusionBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    /**
     * Entries exist only after BLOCKS is attached to a mod event bus and the block registry event
     * has fired; calling get() on a RegistryObject before that fails.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "levelingrank");

    /**
     * Each supplier builds a fresh block when registration fires and hands it the Properties built
     * inline, so a value changed here affects only that block even though all three chains
     * currently match.
     */
    public static final RegistryObject<Block> RARITY_DECONSTRUCTOR =
            BLOCKS.register("rarity_deconstructor",
                    () -> new RarityDeconstructorBlock(
                            BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60913_(2.5F, 3.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()
                    )
            );
    public static final RegistryObject<Block> POWER_ENCHANT_TABLE =
            BLOCKS.register("power_enchant_table",
                    () -> new PowerEnchantBlock(
                            BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60913_(2.5F, 3.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()
                                    .m_60953_(state -> 8)  // light emission level 8
                    )
            );
    public static final RegistryObject<Block> RARITY_INFUSION_TABLE =
            BLOCKS.register("rarity_infusion_table",
                    () -> new RarityInfusionBlock(
                            BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60913_(2.5F, 3.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()
                                    .m_60953_(state -> 8)
                    )
            );
}
