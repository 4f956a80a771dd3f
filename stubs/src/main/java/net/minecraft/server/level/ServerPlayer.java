// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer, with Forge's hooks): not the game's code.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkHooks;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.BiConsumer;

public class ServerPlayer extends Player {
    /** Stand-in: receives every message a player is sent (chat, and action bar prefixed "[action bar] "); null = none. */
    public static BiConsumer<ServerPlayer, String> standInMessageListener;
    /** Stand-in: every message this player was sent, as plain text (action bar ones prefixed "[action bar] "). */
    public final List<String> standInMessages = new ArrayList<>();
    /** Stand-in: the player's permission level (0 = none, 2 = cheats/op commands, 4 = owner). */
    public int standInPermissionLevel;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    @Nullable private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        f_8924_ = server;
        f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }
    @Override public boolean isSpectator() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    public boolean setGameMode(GameType type) { return f_8941_.changeGameModeForPlayer(type); }

    @Nullable public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
    }

    // ---- messages and permissions ----
    @Override public void m_213846_(Component message) { sendSystemMessage(message, false); }
    @Override public void m_5661_(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    public void sendSystemMessage(Component message, boolean overlay) {
        String text = (overlay ? "[action bar] " : "") + message.getString();
        standInMessages.add(text);
        if (standInMessageListener != null) standInMessageListener.accept(this, text);
    }

    @Override public boolean m_20310_(int level) { return standInPermissionLevel >= level; }
    public CommandSourceStack m_20203_() { return new CommandSourceStack(f_8924_, m_284548_(), this, standInPermissionLevel); }

    /** Forge: posts PlayerEvent.TabListNameFormat (the stand-in has no tab list to update). */
    public void refreshTabListName() { MinecraftForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)); }

    // ---- menus (contract C9) ----
    @Override public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        NetworkHooks.openScreen(this, provider, buf -> {});
        return f_36096_ == f_36095_ ? OptionalInt.empty() : OptionalInt.of(f_36096_.f_38840_);
    }

    /** closeContainer: the client's screen closes too. */
    @Override public void m_6915_() {
        if (standin.ClientSync.serverPlayer() == this) net.minecraft.client.Minecraft.m_91087_().f_91074_.clientSideCloseContainer();
        doCloseContainer();
    }

    /** doCloseContainer: the menu's removed, PlayerContainerEvent.Close, back to the player's own menu. */
    public void doCloseContainer() {
        f_36096_.m_6877_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        f_36096_ = f_36095_;
    }

    // ---- moving ----
    /** teleportTo another level: EntityTravelToDimensionEvent (cancel → stays), then the change of level. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        if (level == m_9236_()) { m_6034_(x, y, z); return; }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.m_46472_()))) return;
        standInMoveTo(level, x, y, z);
    }

    /** The client follows to the new level, the player joins it (EntityJoinLevelEvent), then PlayerChangedDimensionEvent. */
    @Override protected boolean standInMoveTo(ServerLevel destination, double x, double y, double z) {
        ResourceKey<Level> from = m_9236_().m_46472_();
        m_9236_().standInRemoveEntity(this);
        setLevel(destination);
        m_6034_(x, y, z);
        standin.ClientSync.dimensionChanged(this);
        boolean joined = destination.m_7967_(this);
        if (m_9236_() == destination) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        return joined;
    }

    // ---- tick and respawn ----
    /** The open menu closes when no longer valid, and is synced; then the player's tick. */
    @Override public void tick() {
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
        f_36096_.m_38946_();
        super.tick();
    }

    /** restoreFrom: what a respawned player takes over (all of it after the End; else permissions, game mode, Forge's PlayerPersisted), then PlayerEvent.Clone. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            m_150109_().load(old.m_150109_().save(new net.minecraft.nbt.ListTag()));
            m_21153_(old.m_21223_());
        }
        standInPermissionLevel = old.standInPermissionLevel;
        standInMessages.addAll(old.standInMessages);
        setGameMode(old.f_8941_.m_9290_());
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        CompoundTag persisted = old.getPersistentData();
        if (persisted.m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", persisted.m_128469_("PlayerPersisted").m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
        tag.m_128405_("StandInPermissionLevel", standInPermissionLevel);
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setGameMode(GameType.values()[tag.m_128451_("playerGameType")]);
        standInPermissionLevel = tag.m_128451_("StandInPermissionLevel");
        if (tag.m_128441_("SpawnX")) {
            respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            respawnDimension = ResourceKey.create(Registries.DIMENSION, new ResourceLocation(tag.m_128461_("SpawnDimension")));
        }
    }

    // ---- stand-in game actions (no single vanilla method does these) ----
    /** Left click on a block: PlayerInteractEvent.LeftClickBlock (START; cancel → nothing); mining then completes at once (destroyBlock). */
    public boolean standInLeftClickBlock(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START))) return false;
        return f_8941_.destroyBlock(pos);
    }

    /** Takes a crafting result: PlayerEvent.ItemCraftedEvent (a 3x3 grid), then the stack goes into the inventory (or drops). */
    public void standInCraft(ItemStack result) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(this, result, new SimpleContainer(9)));
        if (!m_36356_(result)) m_36176_(result, false);
    }

    /** Uses a smithing table: its menu opens (PlayerContainerEvent.Open), the result goes into the inventory, the menu closes (Close). */
    public void standInSmith(ItemStack result) {
        if (f_36096_ != f_36095_) m_6915_();
        f_36096_ = new SmithingMenu(m_150109_());
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, f_36096_));
        if (!m_36356_(result)) m_36176_(result, false);
        m_6915_();
    }

    /** Tames an animal: AnimalTameEvent (cancel → not tamed); a TamableAnimal gets this player as owner. */
    public boolean standInTame(Animal animal) {
        if (MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(animal, this))) return false;
        if (animal instanceof TamableAnimal tamable) tamable.tame(this);
        return true;
    }

    /** Stand-in for vanilla's smithing table menu: the player's inventory slots (the mod knows it by its class name). */
    public static class SmithingMenu extends AbstractContainerMenu {
        public SmithingMenu(Inventory inventory) {
            super(null, 0);
            for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 0, 0));
        }

        @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
        @Override public boolean m_6875_(Player player) { return true; }
    }
}
