// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity, with Forge's capability and persistent-data hooks): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

import javax.annotation.Nullable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public float f_19789_;
    public int f_19797_;
    public int tickCount;
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private boolean customNameVisible, shiftKeyDown;
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource m_217043_() { return random; }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /**
     * Only stores the coordinates; the game's version also moves the bounding box and the cached
     * block position.
     */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getBbWidth() { return type.getWidth(); }
    public float m_20206_() { return type.getHeight(); }
    public AABB m_20191_() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.x, v.y, v.z); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean m_20163_() { return m_6144_(); }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component getName() { return m_7755_(); }
    /**
     * A plain copy of the name; the game's display name adds team formatting and a hover event.
     */
    public Component m_5446_() { return m_7755_().m_6881_(); }
    public void m_6593_(@Nullable Component name) { customName = name; }
    @Nullable public Component getCustomName() { return customName; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    public void m_213846_(Component message) {}
    /**
     * Does nothing; the game's version plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public boolean m_20310_(int level) { return false; }

    // ---- life ----
    public void tick() {}
    public boolean m_6084_() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    public void m_6074_() { remove(RemovalReason.KILLED); }

    /** Out of its level (the client copy too); Forge invalidates the capabilities. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.standInRemoveEntity(this);
        if (!level.m_5776_()) standin.ClientSync.entityRemoved(this);
        invalidateCaps();
    }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** What the entity itself does on a right click (nothing by default). */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** changeDimension: posts EntityTravelToDimensionEvent (cancel → null), then moves into the destination. */
    @Nullable public Entity m_5489_(ServerLevel destination) {
        // Moves this same object and keeps its coordinates; the game's version creates a new
        // entity in the destination and removes this one.
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.m_46472_()))) return null;
        standInMoveTo(destination, x, y, z);
        return this;
    }

    /** Stand-in: moves this entity into another level at x, y, z (EntityJoinLevelEvent is posted there). */
    protected boolean standInMoveTo(ServerLevel destination, double x, double y, double z) {
        level.standInRemoveEntity(this);
        if (!level.m_5776_()) standin.ClientSync.entityRemoved(this);
        level = destination;
        m_6034_(x, y, z);
        return destination.m_7967_(this);
    }

    // ---- Forge data ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** UUID, position, "ForgeData", "ForgeCaps", then the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes X, Y and Z doubles, where the game writes a Pos list plus motion, rotation and
        // other fields.
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", " + level.m_46472_().m_135782_() + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
