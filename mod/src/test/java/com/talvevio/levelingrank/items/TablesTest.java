/*
 * Uses the fusion fragment and the three tables the way a player would. Dev places a table from
 * his hand and uses it to open its screen, then moves items by clicking slots and buttons at their
 * screen positions, with a game tick after each step. Items carry rarity and tier as NBT tags, and
 * the tests read those tags and count fragments in the inventory to check deconstruction, power
 * enchanting, rarity infusion, and screens closing when dev walks away or the table breaks. After
 * each test, closeAndEmpty closes any screen, clears the inventory, removes the placed table and
 * the block under it, and moves dev back.
 */
package com.talvevio.levelingrank.items;

import com.talvevio.levelingrank.client.screentables.PowerEnchantScreen;
import com.talvevio.levelingrank.client.screentables.RarityDeconstructorScreen;
import com.talvevio.levelingrank.client.screentables.RarityInfusionScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Singleplayer;

import java.util.List;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

/** The fusion fragment and the three tables, used by the player through their screens. */
class TablesTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();
    private final ServerPlayer dev = game.player();
    private final ServerLevel level = dev.m_284548_();
    /**
     * Dev's starting position, restored after each test.
     */
    private final double devX = dev.m_20185_(), devY = dev.m_20186_(), devZ = dev.m_20189_();
    /**
     * The last table placed, so closeAndEmpty can remove it and the block under it.
     */
    private BlockPos placed;
    private static final Item SWORD = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond_sword"));

    /** Dev stands beside an empty spot at x, places the table there with its item (on the top of the block below) and uses it; its screen opens. */
    private BlockPos placeAndUse(Item table, int x) {
        // The inventory is cleared first, so later counts see only what the test gives.
        dev.m_150109_().m_6211_();
        dev.m_6021_(x + 0.5, 61, 2.5);
        BlockPos pos = placed = new BlockPos(x, 60, 1);
        // The block below is set so the table has a surface to be placed on.
        level.setBlockAndUpdate(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        dev.standInEquip(EquipmentSlot.MAINHAND, new ItemStack(table));
        dev.f_8941_.useItemOn(dev, level, dev.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(x + 0.5, 60, 1.5), Direction.UP, pos.m_7495_(), false));
        // The placement must have put the table's block at pos before it is used.
        assertSame(((BlockItem) table).m_40614_(), level.m_8055_(pos).m_60734_());
        // An empty-handed use on the table's top face; the screen is open after the tick.
        dev.f_8941_.useItemOn(dev, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(x + 0.5, 61, 1.5), Direction.UP, pos, false));
        game.tick();
        return pos;
    }

    private static ItemStack rare(Item item, String rarity) {
        ItemStack stack = new ItemStack(item);
        // For example, "rare" gives the tag string "rarity.levelingrank.rare".
        stack.m_41784_().m_128359_("WeaponRarity", "rarity.levelingrank." + rarity);
        return stack;
    }

    private void give(ItemStack... stacks) {
        for (ItemStack stack : stacks) dev.m_36356_(stack);
        // A tick follows so the next click sees the given stacks.
        game.tick();
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Adds up stack sizes over every inventory slot holding the item, so split stacks count
        // together.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_41720_() == item) n += player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** A click on the first slot of the open screen's menu that matches, then a tick. */
    private void click(Predicate<Slot> which) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        // Throws NoSuchElementException if no slot of the open menu matches.
        Slot slot = screen.m_6262_().f_38839_.stream().filter(which).findFirst().orElseThrow();
        // Adding 8 aims at the middle of the 16-pixel slot, and the click must be accepted.
        assertTrue(mc.standInClick(screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8));
        game.tick();
    }

    private static Predicate<Slot> holding(Item item) {
        return s -> s.m_7993_().m_41720_() == item;
    }

    private static Predicate<Slot> index(int i) {
        // Matches by menu slot index; in these tests 0 is the table's input and 1 its output.
        return s -> s.f_40219_ == i;
    }

    /**
     * Only empty slots of the player's inventory, used as a place to drop what the cursor holds.
     */
    private static final Predicate<Slot> EMPTY_INVENTORY_SLOT = s -> s.f_40218_ instanceof Inventory && s.m_7993_().m_41619_();

    private void clickButton(String label) {
        // The button is matched by its exact label text, and the +2 offset keeps the click just
        // inside its corner.
        AbstractWidget button = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow();
        assertTrue(mc.standInClick(button.m_252754_() + 2, button.m_252907_() + 2));
        game.tick();
    }

    @AfterEach
    void closeAndEmpty() {
        // Escape closes a screen left open by a failed assertion, so the next test starts without
        // one.
        if (mc.f_91080_ != null) mc.standInPressKey(GLFW.GLFW_KEY_ESCAPE);
        dev.m_150109_().m_6211_();
        // Both blocks go, since placeAndUse set both of them.
        if (placed != null) { level.removeBlock(placed, false); level.removeBlock(placed.m_7495_(), false); }
        dev.m_6021_(devX, devY, devZ);
        game.tick();
    }

    @Test
    void theFragmentAndTheThreeTablesAreRegisteredWithTheirTooltips() {
        // All four ids are registered as items, and only the three tables also as blocks.
        for (String id : List.of("fusion_fragment", "rarity_deconstructor", "power_enchant_table", "rarity_infusion_table"))
            assertTrue(BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation("levelingrank", id)), id);
        for (String id : List.of("rarity_deconstructor", "power_enchant_table", "rarity_infusion_table"))
            assertTrue(BuiltInRegistries.BLOCK.m_7804_(new ResourceLocation("levelingrank", id)), id);
        assertEquals(List.of("Power Enchant Table", "Raises the power tier of weapons and armor"),
                mc.standInTooltip(new ItemStack(ModItems.POWER_ENCHANT_TABLE_ITEM.get())));
        assertEquals("Fusion Fragment", mc.standInTooltip(new ItemStack(ModItems.FUSION_FRAGMENT.get())).get(0));
    }

    @Test
    void theDeconstructorTurnsARareItemIntoFragments() {
        placeAndUse(ModItems.RARITY_DECONSTRUCTOR_ITEM.get(), 7000);
        assertInstanceOf(RarityDeconstructorScreen.class, mc.f_91080_);
        give(rare(SWORD, "rare"));
        click(holding(SWORD));
        click(index(0));
        // A rare sword yields three fragments in output slot 1.
        assertEquals(3, dev.f_36096_.m_38853_(1).m_7993_().m_41613_(), "three fragments for a rare item");
        click(index(1));
        // The fragments taken from the output are dropped into an empty inventory slot, and the
        // sword itself is used up.
        click(EMPTY_INVENTORY_SLOT);
        assertEquals(3, count(dev, ModItems.FUSION_FRAGMENT.get()));
        assertEquals(0, count(dev, SWORD));
        assertTrue(dev.f_36096_.m_38853_(0).m_7993_().m_41619_());

        ItemStack crafted = rare(SWORD, "epic");
        // With the PlayerCrafted flag on its tag, the sword gives no fragments.
        crafted.m_41783_().m_128379_("PlayerCrafted", true);
        give(crafted);
        click(holding(SWORD));
        click(index(0));
        assertTrue(dev.f_36096_.m_38853_(1).m_7993_().m_41619_(), "no fragments from a crafted item");
        assertTrue(mc.standInRenderFrame().contains("No crafted items to deconstruct."));

        mc.standInPressKey(GLFW.GLFW_KEY_ESCAPE);
        // Closing the screen gives the crafted sword back; the fragments stay at 3.
        assertEquals(1, count(dev, SWORD), "the input goes back to the player when the screen closes");
        assertEquals(3, count(dev, ModItems.FUSION_FRAGMENT.get()));
    }

    @Test
    void aRightClickOnTheDeconstructorOutputStillTakesAllTheFragments() {
        placeAndUse(ModItems.RARITY_DECONSTRUCTOR_ITEM.get(), 7040);
        give(rare(SWORD, "rare"));
        click(holding(SWORD));
        click(index(0));
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        Slot output = screen.m_6262_().m_38853_(1);
        // Mouse button 1 is a right click, and it must still take all three fragments.
        screen.m_6375_(screen.getGuiLeft() + output.f_40220_ + 8, screen.getGuiTop() + output.f_40221_ + 8, 1);
        game.tick();
        click(EMPTY_INVENTORY_SLOT);
        mc.standInPressKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(3, count(dev, ModItems.FUSION_FRAGMENT.get()));
        assertEquals(0, count(dev, SWORD));
    }

    @Test
    void thePowerTableRaisesTheTierAndDropsItsItemWhenBroken() {
        BlockPos pos = placeAndUse(ModItems.POWER_ENCHANT_TABLE_ITEM.get(), 7010);
        assertInstanceOf(PowerEnchantScreen.class, mc.f_91080_);
        give(rare(SWORD, "common"), new ItemStack(ModItems.FUSION_FRAGMENT.get(), 5));
        click(holding(SWORD));
        click(index(0));
        List<String> frame = mc.standInRenderFrame();
        // A common sword starts at tier 0, and the screen shows a cost of 1 fragment at 100%.
        assertTrue(frame.containsAll(List.of("Current tier: 0 (+0%)", "Success chance: 100%", "1")), frame::toString);

        clickButton("Enchant");
        CompoundTag tag = dev.f_36096_.m_38853_(0).m_7993_().m_41783_();
        // Enchant spends one fragment (5 → 4), raises the tier to 1 and sets a positive total
        // damage.
        assertEquals(1, tag.m_128451_("RarityTier"));
        assertTrue(tag.m_128459_("WeaponTotalDmg") > 0);
        assertEquals(4, count(dev, ModItems.FUSION_FRAGMENT.get()));
        // The screen's percentage is the WeaponBonusPct tag × 100, rounded.
        assertTrue(mc.standInRenderFrame().contains("Current tier: 1 (+" + Math.round(tag.m_128459_("WeaponBonusPct") * 100) + "%)"));

        // Breaking the table closes the screen and drops the sword still inside it, with tier 1
        // kept.
        assertTrue(dev.f_8941_.destroyBlock(pos));
        game.tick();
        assertNull(mc.f_91080_, "closed once the table is broken");
        assertTrue(level.standInEntities().stream().anyMatch(e -> e instanceof ItemEntity item && item.m_32055_().m_41720_() == SWORD
                && item.m_32055_().m_41783_().m_128451_("RarityTier") == 1), "the broken table drops the sword");
    }

    @Test
    void lootedArmorKeepsItsTierAtThePowerTable() {
        placeAndUse(ModItems.POWER_ENCHANT_TABLE_ITEM.get(), 7030);
        ItemStack armor = new ItemStack(Items.DIAMOND_CHESTPLATE);
        armor.m_41784_().m_128359_("ArmorRarity", "rarity.levelingrank.rare");
        armor.m_41784_().m_128405_("ArmorRarityTier", 3); // as loot rolls it
        give(armor, new ItemStack(SWORD), new ItemStack(ModItems.FUSION_FRAGMENT.get(), 6));
        click(holding(Items.DIAMOND_CHESTPLATE));
        click(index(0));
        assertTrue(mc.standInRenderFrame().contains("Current tier: 3"), mc.standInRenderFrame()::toString);
        clickButton("Enchant");
        // The loot tier of 3 is read as the current tier, so Enchant raises it to 4 rather than to
        // 1.
        assertEquals(4, dev.f_36096_.m_38853_(0).m_7993_().m_41783_().m_128451_("ArmorRarityTier"));
    }

    @Test
    void theInfusionTableRerollsTheRarityForNineFragments() {
        placeAndUse(ModItems.RARITY_INFUSION_TABLE_ITEM.get(), 7020);
        assertInstanceOf(RarityInfusionScreen.class, mc.f_91080_);
        give(rare(SWORD, "infernal"), new ItemStack(ModItems.FUSION_FRAGMENT.get(), 8));
        click(holding(SWORD));
        click(index(0));
        // Infusion needs 9 fragments; holding 8 shows as 8/9.
        assertTrue(mc.standInRenderFrame().contains("8/9"));
        clickButton("Infuse");
        // With too few fragments the rarity stays infernal and the ritual fails.
        assertEquals("rarity.levelingrank.infernal", dev.f_36096_.m_38853_(0).m_7993_().m_41783_().m_128461_("WeaponRarity"), "too few fragments");
        assertTrue(mc.standInRenderFrame().contains("The ritual failed."));

        give(new ItemStack(ModItems.FUSION_FRAGMENT.get(), 1));
        clickButton("Infuse");
        String rarity = dev.f_36096_.m_38853_(0).m_7993_().m_41783_().m_128461_("WeaponRarity");
        // With nine fragments all are spent, and the reroll lands on common, uncommon or rare.
        assertTrue(List.of("rarity.levelingrank.common", "rarity.levelingrank.uncommon", "rarity.levelingrank.rare").contains(rarity), rarity);
        assertEquals(0, count(dev, ModItems.FUSION_FRAGMENT.get()));
        assertTrue(mc.standInRenderFrame().contains("The ritual succeeded!"));
    }

    @Test
    void theInfusionScreenClosesWhenDevWalksAwayOrTheTableIsBroken() {
        BlockPos pos = placeAndUse(ModItems.RARITY_INFUSION_TABLE_ITEM.get(), 7050);
        // A z of 20.5 is 19 blocks from the table's z of 1, and one tick later the screen is
        // closed.
        dev.m_6021_(7050.5, 61, 20.5);
        game.tick();
        assertNull(mc.f_91080_, "closed 19 blocks away");
        dev.m_6021_(7050.5, 61, 2.5);
        // Back beside the table, using it again reopens its screen.
        dev.f_8941_.useItemOn(dev, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(7050.5, 61, 1.5), Direction.UP, pos, false));
        game.tick();
        assertInstanceOf(RarityInfusionScreen.class, mc.f_91080_);
        assertTrue(dev.f_8941_.destroyBlock(pos));
        game.tick();
        assertNull(mc.f_91080_, "closed once the table is broken");
    }
}
