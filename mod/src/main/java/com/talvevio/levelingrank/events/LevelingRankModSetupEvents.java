package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.config.LevelingRankConfig;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class LevelingRankModSetupEvents {

    /**
     * Subscribing to the base ModConfigEvent receives both load and reload, so edited maps also
     * reach the handler on reload.
     */
    @SubscribeEvent
    public static void onConfigLoaded(ModConfigEvent event) {
        // Solo cuando cargue el config COMMON
        if (event.getConfig().getType() == ModConfig.Type.COMMON) {
            // Si la config aún no está lista, se captura el NullPointerException
            try {
                // If this throws, the handler keeps its previous maps, which are empty on the
                // first load.
                DailyXPBonusHandler.setMiningXpMaps(
                        LevelingRankConfig.getUltraMiningBlockXPMap(),
                        LevelingRankConfig.getUltraMiningTagXPMap()
                );
            } catch (NullPointerException e) {
                // Evita el crash si la config no carga
                System.err.println("[LevelingRank] Config a\u00c3\u00ban no est\u00c3\u00a1 lista en onConfigLoaded");
            }
        }
    }
}
