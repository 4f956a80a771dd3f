/*
 * On player login, unless the check below returns early, reads seven JSON config files into one
 * map keyed by section name. It then sends that map in a single SyncAllJsonConfigsS2CPacket to
 * that player's connection, so the client replaces its rule data with the server's.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.util.JsonRestrictionUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class ConfigSyncOnLoginHandler {
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Asegúrate de que sea un ServerPlayer
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // En un mundo singleplayer no se sincroniza
        if (player.m_20194_() == null || player.m_20194_().m_129792_()) return;

        // Keys are section names, and the client passes this whole map to
        // JsonRestrictionUtil.updateFromServer, so renaming a key changes what that method
        // receives.
        Map<String, Map<String, Object>> all = new HashMap<>();
        all.put("armor", JsonRestrictionUtil.loadRawJson("armor_restrictions.json"));
        all.put("weapon", JsonRestrictionUtil.loadRawJson("weapon_restrictions.json"));
        all.put("gui", JsonRestrictionUtil.loadRawJson("gui_restrictions.json"));
        all.put("mineable", JsonRestrictionUtil.loadRawJson("mineable_restrictions.json"));
        all.put("entity", JsonRestrictionUtil.loadRawJson("entity_levels.json"));
        all.put("reward", JsonRestrictionUtil.loadRawJson("level_rewards.json"));
        all.put("quest", JsonRestrictionUtil.loadRawJson("quests.json"));

        // Goes only to the player who just logged in; it is not broadcast.
        ModNetworkHandler.CHANNEL.sendTo(
                new SyncAllJsonConfigsS2CPacket(all),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
        );
    }
}
