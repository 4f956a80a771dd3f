// Stand-in for Forge 1.20.1 (net.minecraftforge.event.entity.player.PlayerEvent): not Forge's code.
package net.minecraftforge.event.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * Ignores endConquered, which Forge keeps for isEndConquered.
         */
        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * Ignores both dimensions, which Forge keeps for getFrom and getTo.
         */
        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
            super(player);
        }
    }

    public static class Clone extends PlayerEvent {
        private final Player original;

        /**
         * Ignores wasDeath, which Forge keeps for isWasDeath.
         */
        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
        }

        public Player getOriginal() {
            return original;
        }
    }

    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;

        /**
         * Ignores craftMatrix, which Forge keeps for getInventory.
         */
        public ItemCraftedEvent(Player player, ItemStack crafted, Container craftMatrix) {
            super(player);
            this.crafting = crafted;
        }

        public ItemStack getCrafting() {
            return crafting;
        }
    }

    public static class NameFormat extends PlayerEvent {
        private final Component displayname;

        /**
         * Stores username as the fixed display name, with no setter, unlike Forge.
         */
        public NameFormat(Player player, Component username) {
            super(player);
            this.displayname = username;
        }

        public Component getDisplayname() {
            return displayname;
        }
    }

    public static class TabListNameFormat extends PlayerEvent {
        public TabListNameFormat(Player player) {
            super(player);
        }
    }
}
