// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity, with Forge's event hooks): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    @Nullable protected Player lastHurtByPlayer;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        Map<Attribute, Double> defaults = type.standInDefaults();
        if (defaults != null) defaults.forEach((attribute, value) -> {
            AttributeInstance instance = new AttributeInstance(attribute, i -> {});
            instance.m_22100_(value);
            attributes.put(attribute, instance);
        });
        health = m_21233_();
    }

    // ---- attributes and health ----
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Attribute attribute) { return attributes.get(attribute).m_22135_(); }
    public double m_21172_(Attribute attribute) { return attributes.get(attribute).m_22115_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    /**
     * Forge's heal posts LivingHealEvent first, which may change or cancel the amount; this stub
     * posts none.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean m_6084_() { return !isRemoved() && health > 0; }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    /** addEffect: kept when new, stronger, or as strong and longer. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // No Forge MobEffectEvent is posted and the effect's attribute modifiers never apply here;
        // a weaker but longer effect is refused, where the game keeps it hidden beneath the
        // stronger one.
        if (old != null && (effect.m_19564_() < old.m_19564_() || effect.m_19564_() == old.m_19564_() && effect.m_19557_() <= old.m_19557_())) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack getOffhandItem() { return m_21120_(InteractionHand.OFF_HAND); }

    /** Stand-in: equips a stack and at once does the tick's equipment check (LivingEquipmentChangeEvent). */
    public void standInEquip(EquipmentSlot slot, ItemStack stack) {
        m_8061_(slot, stack);
        detectEquipmentUpdates();
    }

    /** As each tick does: a slot whose stack changed posts LivingEquipmentChangeEvent and swaps the stacks' attribute modifiers. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (sameStack(last, now)) continue;
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
            if (!last.m_41619_()) last.getAttributeModifiers(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); if (i != null) i.m_22130_(m); });
            if (!now.m_41619_()) now.getAttributeModifiers(slot).forEach((a, m) -> {
                AttributeInstance i = m_21051_(a);
                if (i != null) { i.m_22130_(m); i.m_22118_(m); }
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.m_41720_() == b.m_41720_() && a.m_41613_() == b.m_41613_() && java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }

    // ---- using an item over ticks (e.g. a bow-like hold) ----
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Forge posts LivingEntityUseItemEvent.Start here, which may change or cancel the
        // duration; this stub does not.
        if (stack.m_41619_() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean isUsingItem() { return !useItem.m_41619_(); }
    public void stopUsingItem() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }

    /** The player lets go before the use finished: the item's releaseUsing runs. */
    public void releaseUsingItem() {
        // Forge's LivingEntityUseItemEvent.Stop, which can cancel releaseUsing, is not posted
        // here.
        if (isUsingItem()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        stopUsingItem();
    }

    private void updateUsingItem() {
        // Any other stack object stops the use here, where the game compares the items rather than
        // the objects; no Tick or Finish use event is posted.
        if (m_21120_(usedHand) != useItem) { stopUsingItem(); return; }
        if (--useItemRemaining == 0) {
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            if (result != useItem) setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }

    // ---- tick ----
    /** LivingTickEvent (cancel skips the tick), then the tick: equipment check, health cap, item use. */
    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (m_9236_().m_5776_()) return;
        detectEquipmentUpdates();
        if (health > m_21233_()) health = m_21233_();
        if (isUsingItem()) updateUsingItem();
    }

    // ---- damage and death ----
    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    /** hurt: LivingHurtEvent decides the amount (cancel → none), health drops by it, knockback from the attacker, death at 0. */
    public boolean m_6469_(DamageSource source, float amount) {
        // The game also posts LivingAttackEvent and applies invulnerability ticks, armour and
        // LivingDamageEvent; none of these happen here.
        if (m_9236_().m_5776_() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        if (source.m_7639_() instanceof Player p) lastHurtByPlayer = p;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (!MinecraftForge.EVENT_BUS.post(event) && event.getAmount() > 0) m_21153_(health - event.getAmount());
        Entity attacker = source.m_7639_();
        if (attacker != null) knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** LivingKnockBackEvent (cancel → none); the strength it leaves, less knockback resistance, goes into the motion. */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        AttributeInstance resistance = m_21051_(Attributes.f_22278_);
        strength = event.getStrength() * (1 - (resistance == null ? 0 : resistance.m_22135_()));
        x = event.getRatioX();
        z = event.getRatioZ();
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len < 1e-5) return;
        // The game halves the current motion and adds this push, lifting only an entity on the
        // ground; here the motion is replaced outright.
        m_20334_(-x / len * strength, Math.min(0.4, strength), -z / len * strength);
    }

    @Override public void m_6074_() { m_6469_(damageSources().genericKill(), Float.MAX_VALUE); }

    /** LivingDeathEvent (cancel → not dead); then the experience (LivingExperienceDropEvent) and drops (LivingDropsEvent). */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || isRemoved() || dead) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // Every equipped stack drops here and the entity is removed at once; in the game a mob
        // drops equipment by chance, plus loot-table items, and is removed after its death
        // animation.
        dropEquipment(drops);
        if (this instanceof Player || lastHurtByPlayer != null)
            MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward()));
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayer != null)))
            drops.forEach(e -> m_9236_().m_7967_(e));
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    /** What falls on death: the equipped stacks (a player drops its inventory instead). */
    protected void dropEquipment(Collection<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (stack.m_41619_()) continue;
            drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
            m_8061_(slot, ItemStack.f_41583_);
        }
    }

    protected int getExperienceReward() { return 0; }

    // ---- save ----
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) list.add(instance.save());
        tag.m_128365_("Attributes", list);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag list = tag.m_128437_("Attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            AttributeInstance instance = m_21051_(BuiltInRegistries.ATTRIBUTE.m_7745_(new ResourceLocation(entry.m_128461_("Name"))));
            if (instance != null) instance.load(entry);
        }
        if (tag.m_128441_("Health")) health = tag.getFloat("Health");
    }
}
