// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Player, with Forge's hooks): not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import javax.annotation.Nullable;
import java.util.Collection;
import java.util.OptionalInt;
import java.util.UUID;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    @Nullable private Component displayname;

    /** Stand-in constructor: a player with its profile's UUID and name (the capabilities are attached before the UUID is set, as in Forge). */
    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        setUUID(uuid);
        f_36095_ = new InventoryMenu(inventory, !level.m_5776_(), this);
        f_36096_ = f_36095_;
    }

    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }
    public Abilities m_150110_() { return abilities; }
    public String getScoreboardName() { return name; }
    /**
     * Fixed here, with spectator always false and creative taken from an ability flag; in the
     * game's Player both are abstract.
     */
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return abilities.f_35937_; }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    /** getDisplayName: the name as PlayerEvent.NameFormat leaves it (Forge), kept until refreshDisplayName. */
    @Override public Component m_5446_() {
        // The game also applies team formatting and hover and click decoration to the name; here
        // only the event's result is kept.
        if (displayname == null) {
            PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, m_7755_());
            MinecraftForge.EVENT_BUS.post(event);
            displayname = event.getDisplayname();
        }
        return displayname.m_6881_();
    }

    public void refreshDisplayName() { displayname = null; m_5446_(); }

    public void m_5661_(Component message, boolean actionBar) {}
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- equipment lives in the inventory ----
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    // ---- items ----
    public boolean m_36356_(ItemStack stack) { return inventory.add(stack); }

    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return m_7197_(stack, false, includeThrowerName); }

    /** drop: the stack as an item entity at the player, added to the level (server side). */
    @Nullable public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        // No pickup delay, thrower or throw motion is set, unlike the game, and dropAround is
        // ignored.
        if (stack.m_41619_()) return null;
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + m_20206_() * 0.85 - 0.3, m_20189_(), stack);
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(entity);
        return entity;
    }

    public OptionalInt m_5893_(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /** closeContainer: back to the player's own menu. */
    public void m_6915_() { f_36096_ = f_36095_; }

    // ---- actions ----
    /** interactOn: PlayerInteractEvent.EntityInteract (cancel → its result), the entity's interact, then the item's interactLivingEntity. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        // Unlike the game, a creative player's stack count is not restored after the entity's own
        // interact uses up items.
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            ItemStack used = abilities.f_35937_ ? stack.m_41777_() : stack;
            result = used.m_41720_().m_6880_(used, this, living, hand);
            if (result.consumesAction()) {
                if (stack.m_41619_() && !abilities.f_35937_) setItemInHand(hand, ItemStack.f_41583_);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** attack: a melee hit on the target for the player's attack damage. */
    public void m_5706_(Entity target) {
        // Plain damage only, with no attack event, cooldown scaling, critical hit, sweep,
        // enchantment bonus or knockback as in the game.
        target.m_6469_(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    @Override protected boolean isInvulnerableTo(DamageSource source) {
        // The game also applies the base entity check and the drowning, fall, fire and freeze game
        // rules.
        return abilities.invulnerable && source.type() != DamageSources.GENERIC_KILL;
    }

    /** PlayerTickEvent START and END (Forge) around the living tick. */
    @Override public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override protected void dropEquipment(Collection<ItemEntity> drops) {
        // Drops everything, ignoring the keep-inventory rule and the curse of vanishing, unlike
        // the game.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8016_(i);
            if (!stack.m_41619_()) drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128365_("Inventory", inventory.save(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.m_128437_("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }
}
