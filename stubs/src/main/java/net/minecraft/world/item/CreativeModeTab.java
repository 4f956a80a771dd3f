// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.CreativeModeTab): not the game's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoadingContext;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    /**
     * The icon supplier runs on each call here; Minecraft builds the icon once and keeps it.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    /** Runs the tab's generator into its display list, then Forge's contents event on the mod bus: what listeners add follows. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Visibility is ignored and no stack is refused here; Minecraft keeps a separate
        // search-tab list and throws on a duplicate stack or a count other than one.
        displayItemsGenerator.accept(parameters, (stack, visibility) -> items.add(stack));
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(this, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow());
        ModLoadingContext.get().standInModBus.post(event);
        items.addAll(event.getEntries());
        displayItems = items;
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        public Builder m_257941_(Component title) { displayName = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
    }
}
