// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Blocks): not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * A few vanilla blocks under their 1.20.1 ids, in some of their vanilla block tags, so restriction tables keyed by
 * block id or tag can be exercised. Interactive ones have classes named as vanilla's (the mod matches class names).
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(props()));
    public static final Block f_50069_ = register("stone", new Block(props()));
    public static final Block f_50652_ = register("cobblestone", new Block(props()));
    public static final Block f_50493_ = register("dirt", new Block(props()));
    public static final Block f_50440_ = register("grass_block", new Block(props()));
    public static final Block f_50752_ = register("bedrock", new Block(props()));
    public static final Block f_49999_ = register("oak_log", new Block(props()));
    public static final Block f_50705_ = register("oak_planks", new Block(props()));
    public static final Block f_49997_ = register("coal_ore", new Block(props()));
    public static final Block f_49996_ = register("iron_ore", new Block(props()));
    public static final Block f_49995_ = register("gold_ore", new Block(props()));
    public static final Block f_50089_ = register("diamond_ore", new Block(props()));
    public static final Block f_50264_ = register("emerald_ore", new Block(props()));
    public static final Block f_50722_ = register("ancient_debris", new Block(props()));
    public static final Block f_50080_ = register("obsidian", new Block(props()));
    /**
     * Vanilla's chest is a BaseEntityBlock with an animated render shape and a menu provider; this
     * one renders as MODEL, and its menu provider lookup gives null.
     */
    public static final Block f_50087_ = register("chest", new ChestBlock());
    public static final Block f_50094_ = register("furnace", new FurnaceBlock());
    public static final Block f_50091_ = register("crafting_table", new CraftingTableBlock());
    public static final Block f_50322_ = register("anvil", new AnvilBlock());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new EnchantingTableBlock());
    public static final Block f_50154_ = register("oak_door", new DoorBlock());
    public static final Block f_50164_ = register("lever", new LeverBlock());
    public static final Block f_50165_ = register("stone_button", new ButtonBlock());

    static {
        tag("mineable/pickaxe", "stone", "cobblestone", "coal_ore", "iron_ore", "gold_ore", "diamond_ore", "emerald_ore",
                "ancient_debris", "obsidian", "furnace", "anvil", "stone_button", "enchanting_table");
        tag("mineable/axe", "oak_log", "oak_planks", "chest", "crafting_table", "oak_door");
        tag("mineable/shovel", "dirt", "grass_block");
        tag("dirt", "dirt", "grass_block");
        tag("logs", "oak_log");
        tag("planks", "oak_planks");
        tag("coal_ores", "coal_ore");
        tag("iron_ores", "iron_ore");
        tag("gold_ores", "gold_ore");
        tag("diamond_ores", "diamond_ore");
        tag("emerald_ores", "emerald_ore");
        tag("needs_stone_tool", "iron_ore");
        tag("needs_iron_tool", "gold_ore", "diamond_ore", "emerald_ore");
        tag("needs_diamond_tool", "obsidian", "ancient_debris");
        tag("anvil", "anvil");
        tag("wooden_doors", "oak_door");
        // Vanilla's doors tag also holds the iron door, and its buttons tag also holds the wooden
        // buttons.
        tag("doors", "#minecraft:wooden_doors");
        tag("stone_buttons", "stone_button");
        tag("buttons", "#minecraft:stone_buttons");
        tag("forge:ores", "coal_ore", "iron_ore", "gold_ore", "diamond_ore", "emerald_ore", "ancient_debris");
        tag("forge:ores/emerald", "emerald_ore");
        tag("forge:chests", "chest");
        tag("forge:stone", "stone");
        tag("forge:cobblestone", "cobblestone");
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation(id), block);
    }

    private static void tag(String tag, String... ids) {
        TagKey.standInDefine(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tag)), ids);
    }

    private static Properties props() { return Properties.m_284310_(); }

    /** A chest: its block entity holds 27 stacks; using it opens its menu. */
    static class ChestBlock extends Block implements EntityBlock {
        ChestBlock() { super(props()); }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity m_142194_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state);
        }

        @Override
        public net.minecraft.world.InteractionResult m_6227_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                                             net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            // As in vanilla, the server opens the menu and the result is SUCCESS on the client and
            // CONSUME on the server; double chests, stats and a blocked lid are not handled.
            if (!level.m_5776_() && level.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) player.m_5893_(chest);
            return net.minecraft.world.InteractionResult.m_19078_(level.m_5776_());
        }
    }

    /**
     * Furnace, crafting table, enchanting table, door, lever and button keep the default use,
     * which passes; in vanilla, using each opens a menu or toggles the block.
     */
    static class FurnaceBlock extends Block { FurnaceBlock() { super(props()); } }

    static class CraftingTableBlock extends Block { CraftingTableBlock() { super(props()); } }

    /** Using it opens the anvil's screen (not stood in): the use is consumed. */
    static class AnvilBlock extends Block {
        AnvilBlock() { super(props()); }

        @Override
        public net.minecraft.world.InteractionResult m_6227_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                                             net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            return net.minecraft.world.InteractionResult.m_19078_(level.m_5776_());
        }
    }

    static class EnchantingTableBlock extends Block { EnchantingTableBlock() { super(props()); } }

    static class DoorBlock extends Block { DoorBlock() { super(props()); } }

    static class LeverBlock extends Block { LeverBlock() { super(props()); } }

    static class ButtonBlock extends Block { ButtonBlock() { super(props()); } }
}
