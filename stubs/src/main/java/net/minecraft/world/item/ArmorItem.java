// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorItem): not the game's code.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;
    private final float toughness;

    /** Stand-in constructor (Minecraft takes an ArmorMaterial and an ArmorItem.Type). */
    public ArmorItem(EquipmentSlot slot, int defense, float toughness, Properties properties) {
        super(properties);
        this.slot = slot;
        this.defense = defense;
        this.toughness = toughness;
    }

    public EquipmentSlot m_40402_() { return slot; }
    public int m_40404_() { return defense; }
    public float m_40405_() { return toughness; }

    /**
     * Minecraft uses a fixed UUID for each armour type and adds knockback resistance where the
     * material has it, as netherite does; this stub does neither.
     */
    @Override public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot s) {
        if (s != slot) return ImmutableMultimap.of();
        UUID id = UUID.nameUUIDFromBytes(("armor " + slot.getName()).getBytes(StandardCharsets.UTF_8));
        return ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
    }
}
