// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemStack): not the game's code.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.maxDamage > 0) m_41721_(m_41773_());
    }

    /** Reads a stack saved by {@link #save}; an unknown item gives an empty stack. */
    public static ItemStack m_41712_(CompoundTag nbt) {
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(nbt.m_128461_("id"))), nbt.getByte("Count"));
        if (nbt.contains("tag", Tag.TAG_COMPOUND)) stack.m_41751_(nbt.m_128469_("tag").m_6426_());
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag nbt) {
        nbt.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
        nbt.putByte("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public Item getItem() { return m_41720_(); }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean m_204117_(TagKey<Item> tagKey) { return tagKey.standInContains(BuiltInRegistries.f_257033_.m_7981_(m_41720_())); }
    public boolean is(TagKey<Item> tagKey) { return m_204117_(tagKey); }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { m_41764_(m_41613_() + n); }
    public void m_41774_(int n) { m_41769_(-n); }

    public int m_41741_() { return m_41720_().maxStackSize; }

    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(n);
        m_41774_(n);
        return part;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(n);
        return copy;
    }

    @Nullable public CompoundTag m_41783_() { return tag; }
    @Nullable public CompoundTag getTag() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag getOrCreateTag() { return m_41784_(); }

    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
        if (m_41720_().maxDamage > 0) m_41721_(m_41773_());
    }

    public void setTag(@Nullable CompoundTag tag) { m_41751_(tag); }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }

    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41776_() { return m_41720_().maxDamage; }
    public int getMaxDamage() { return m_41776_(); }
    public boolean m_41763_() { return !m_41619_() && item.maxDamage > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean isDamageableItem() { return m_41763_(); }

    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        // Bad JSON is not caught here, and a null result is returned as is; Minecraft removes such
        // a Name and falls back to the item's name.
        if (display != null && display.contains("Name", Tag.TAG_STRING)) return Component.Serializer.fromJson(display.m_128461_("Name"));
        return m_41720_().getName(this);
    }

    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        if (name == null) display.m_128473_("Name");
        else display.m_128359_("Name", Component.Serializer.toJson(name));
        m_41784_().m_128365_("display", display);
        return this;
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        // Always the item's defaults: Minecraft uses the stack's AttributeModifiers tag when
        // present, and Forge lets listeners change the result.
        return m_41720_().getDefaultAttributeModifiers(slot);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
