// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item): not the game's code.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override public Item m_5456_() { return this; }

    public Holder.Reference<Item> m_204114_() {
        // A new reference is built on each call; Minecraft hands back the one holder made with the
        // item.
        return new Holder.Reference<>(BuiltInRegistries.f_257033_.getResourceKey(this)
                .orElseThrow(() -> new IllegalStateException("Trying to access unbound value: " + getClass().getName())), this);
    }

    public Holder.Reference<Item> builtInRegistryHolder() { return m_204114_(); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return "item." + id.getNamespace() + "." + id.m_135815_().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    /** The modifiers a stack of this item gives in the slot (none; armour and the mod's items override). */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** Stand-in for useOn(UseOnContext): the held item used on a block face when the block's use did nothing. */
    public InteractionResult standInUseOn(Player player, InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) { return InteractionResult.PASS; }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    public int m_8105_(ItemStack stack) { return 0; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getResourceKey(this).map(k -> k.location()).orElse(null);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /**
         * Minecraft throws when the stack size is set after durability; this stub just overwrites
         * it.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /**
         * Rarity is dropped here, while Minecraft keeps it on the item.
         */
        public Properties m_41497_(Rarity r) { return this; }
        /**
         * Fire resistance is dropped here, while Minecraft keeps it on the item.
         */
        public Properties m_41486_() { return this; }
    }
}
