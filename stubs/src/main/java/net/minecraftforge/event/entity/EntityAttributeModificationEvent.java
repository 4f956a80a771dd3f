// Stand-in for Forge 1.20.1 (net.minecraftforge.event.entity.EntityAttributeModificationEvent): not Forge's code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.List;

/** Works on the default attributes of the living entity types (EntityType's stand-in defaults map). */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public void add(EntityType<? extends LivingEntity> type, Attribute attribute) {
        type.standInDefaults().put(attribute, attribute.getDefaultValue());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        return type.standInDefaults().containsKey(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return EntityType.standInLivingTypes();
    }
}
