// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeInstance): not the game's code.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.ImmutableSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public double m_22115_() { return baseValue; }

    public void m_22100_(double value) {
        if (value == baseValue) return;
        baseValue = value;
        onDirty.accept(this);
    }

    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public Set<AttributeModifier> m_22122_() { return ImmutableSet.copyOf(modifiers.values()); }

    /** addTransientModifier: not saved with the entity. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getId(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }

    /** addPermanentModifier: saved with the entity (a respawned player gets none copied). */
    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        permanent.add(modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        if (modifiers.remove(modifier.getId()) != null) {
            permanent.remove(modifier);
            onDirty.accept(this);
        }
    }

    /** base + every ADDITION, then + that sum x each MULTIPLY_BASE, then x (1 + each MULTIPLY_TOTAL), clamped. */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADDITION) base += m.getAmount();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.getAmount();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.getAmount();
        return attribute.sanitizeValue(value);
    }

    /** Base value and permanent modifiers, as Minecraft saves them with the entity. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.ATTRIBUTE.m_7981_(attribute).toString());
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (AttributeModifier m : permanent) list.add(m.save());
        if (!list.isEmpty()) tag.m_128365_("Modifiers", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        // The game marks the instance dirty once loading ends; here a new base calls no onDirty.
        baseValue = tag.m_128459_("Base");
        ListTag list = tag.m_128437_("Modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            AttributeModifier m = AttributeModifier.load(list.m_128728_(i));
            modifiers.remove(m.getId());
            m_22125_(m);
        }
    }
}
