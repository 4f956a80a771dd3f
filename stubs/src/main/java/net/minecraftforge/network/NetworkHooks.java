// Stand-in for Forge 1.20.1 (net.minecraftforge.network.NetworkHooks): not Forge's code.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class NetworkHooks {
    private static final Map<ServerPlayer, Integer> containerCounters = new WeakHashMap<>();

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {});
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Server: closes the open menu, takes the next container id, creates the menu, makes it the player's menu and
     * posts PlayerContainerEvent.Open. Client (when the player is the local client's): builds the client menu from
     * the menu type with the extra data, makes it the local player's menu, syncs it and shows its screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        int id = containerCounters.merge(player, 1, (old, one) -> old % 100 + 1);
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;
        if (standin.ClientSync.serverPlayer() == player) {
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            AbstractContainerMenu clientMenu = menu.m_6772_().create(id, local.m_150109_(), extraData);
            local.f_36096_ = clientMenu;
            menu.standInClientMenu = clientMenu;
            menu.m_38946_();
            MenuScreens.standInOpen(menu.m_6772_(), clientMenu, provider.m_5446_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
    }
}
