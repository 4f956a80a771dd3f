// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeModifier): not the game's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getId() { return id; }
    public Operation m_22217_() { return operation; }
    public Operation getOperation() { return operation; }
    public double m_22218_() { return amount; }
    public double getAmount() { return amount; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128347_("Amount", amount);
        tag.m_128405_("Operation", operation.ordinal());
        tag.m_128362_("UUID", id);
        return tag;
    }

    /**
     * An Operation number outside 0 to 2 throws here, whereas the game's load logs a warning and
     * returns null.
     */
    public static AttributeModifier load(CompoundTag tag) {
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"),
                Operation.values()[tag.m_128451_("Operation")]);
    }

    @Override public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
