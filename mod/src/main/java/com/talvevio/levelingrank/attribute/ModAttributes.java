package com.talvevio.levelingrank.attribute;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModAttributes {

    // Deferred register para los atributos personalizados usados por el mod
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(
            ForgeRegistries.ATTRIBUTES, "levelingrank");

    // Atributo personalizado para la puntuación de armadura (sistema propio)
    public static final RegistryObject<Attribute> ARMOR_SCORE = ATTRIBUTES.register("armor_score", () ->
            new RangedAttribute("attribute.name.levelingrank.armor_score", 37, 0, 10000)
                    .m_22084_(true)
    );

    // Atributo personalizado para representar la penetración de armadura
    public static final RegistryObject<Attribute> PIERCE = ATTRIBUTES.register("pierce", () ->
            new RangedAttribute("attribute.name.levelingrank.pierce", 0, 0, 10000)
                    .m_22084_(true)
    );
}
