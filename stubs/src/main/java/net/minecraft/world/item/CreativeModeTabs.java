// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.CreativeModeTabs): not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256968_ = ResourceKey.create(Registries.f_279569_, new ResourceLocation("ingredients"));

    static {
        // No items of its own here; Minecraft fills it with vanilla ingredients.
        BuiltInRegistries.CREATIVE_MODE_TAB.register(f_256968_.location(), CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.ingredients")).m_257737_(() -> new ItemStack(Items.f_42517_)).m_257652_());
    }
}
