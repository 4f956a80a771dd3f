// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityType): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An entity type: factory, category, size and (for living types) the default attributes. */
public class EntityType<T extends Entity> {
    private static final List<EntityType<? extends LivingEntity>> LIVING = new ArrayList<>();

    public static final EntityType<Player> f_20532_ = register("player", null, MobCategory.MISC, 0.6f, 1.8f,
            living(20, 0.1, 1, Attributes.ATTACK_SPEED, 4));
    /**
     * Most mobs here are bare anonymous Monster, Animal or TamableAnimal subclasses, without the
     * game's own Zombie, Creeper, Wolf and other classes or their behaviour.
     */
    public static final EntityType<Monster> ZOMBIE = register("zombie", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 1.95f,
            living(20, 0.23, 3, Attributes.f_22284_, 2));
    public static final EntityType<Monster> SKELETON = register("skeleton", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 1.99f,
            living(20, 0.25, 2));
    public static final EntityType<Monster> CREEPER = register("creeper", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 1.7f,
            living(20, 0.25, 2));
    public static final EntityType<Monster> SPIDER = register("spider", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 1.4f, 0.9f,
            living(16, 0.3, 2));
    public static final EntityType<Monster> ENDERMAN = register("enderman", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 2.9f,
            living(40, 0.3, 7));
    public static final EntityType<Monster> WITCH = register("witch", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.6f, 1.95f,
            living(26, 0.25, 2));
    public static final EntityType<Monster> BLAZE = register("blaze", (t, l) -> new Monster(t, l) {{ xpReward = 10; }}, MobCategory.MONSTER, 0.6f, 1.8f,
            living(20, 0.23, 6));
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", (t, l) -> new Monster(t, l) {}, MobCategory.MONSTER, 0.7f, 2.4f,
            living(20, 0.25, 2));
    public static final EntityType<Monster> WITHER = register("wither", (t, l) -> new Monster(t, l) {{ xpReward = 50; }}, MobCategory.MONSTER, 0.9f, 3.5f,
            living(300, 0.6, 2, Attributes.f_22284_, 4));
    public static final EntityType<Animal> PIG = register("pig", (t, l) -> new Animal(t, l) {}, MobCategory.CREATURE, 0.9f, 0.9f,
            living(10, 0.25, -1));
    public static final EntityType<Animal> COW = register("cow", (t, l) -> new Animal(t, l) {}, MobCategory.CREATURE, 0.9f, 1.4f,
            living(10, 0.2, -1));
    public static final EntityType<TamableAnimal> WOLF = register("wolf", (t, l) -> new TamableAnimal(t, l) {}, MobCategory.CREATURE, 0.6f, 0.85f,
            living(8, 0.3, 2));
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", (t, l) -> new LivingEntity(t, l) {}, MobCategory.MISC, 0.5f, 1.975f,
            living(20, 0.7, -1));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16f, 8f,
            living(200, 0.7, -1));
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f, null);
    public static final EntityType<AbstractArrow> ARROW = register("arrow", (t, l) -> new AbstractArrow(t, l) {}, MobCategory.MISC, 0.5f, 0.5f, null);

    @Nullable private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String descriptionId;
    /**
     * The game keeps default attributes in DefaultAttributes, not on the type, and Forge adds
     * modded ones through EntityAttributeCreationEvent; this stub stores them on the type instead.
     */
    @Nullable private final Map<Attribute, Double> defaults;
    @Nullable private Holder.Reference<EntityType<?>> holder;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float width, float height, String descriptionId,
                      @Nullable Map<Attribute, Double> defaults) {
        this.factory = factory; this.category = category; this.width = width; this.height = height;
        this.descriptionId = descriptionId; this.defaults = defaults;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, MobCategory category,
                                                             float width, float height, @Nullable Map<Attribute, Double> defaults) {
        EntityType<T> type = BuiltInRegistries.f_256780_.register(new ResourceLocation(id),
                new EntityType<>(factory, category, width, height, "entity.minecraft." + id, defaults));
        if (defaults != null) LIVING.add((EntityType<? extends LivingEntity>) type);
        return type;
    }

    /** A living type's defaults: max health, movement speed, attack damage (none when < 0), armour, and pairs of (Attribute, value). */
    private static Map<Attribute, Double> living(double health, double speed, double attack, Object... extra) {
        Map<Attribute, Double> map = new LinkedHashMap<>();
        map.put(Attributes.f_22276_, health);
        map.put(Attributes.f_22278_, 0.0);
        map.put(Attributes.f_22279_, speed);
        map.put(Attributes.f_22284_, 0.0);
        map.put(Attributes.f_22285_, 0.0);
        if (attack >= 0) map.put(Attributes.f_22281_, attack);
        for (int i = 0; i < extra.length; i += 2) map.put((Attribute) extra[i], ((Number) extra[i + 1]).doubleValue());
        return map;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }

    public Holder.Reference<EntityType<?>> m_204041_() {
        if (holder == null) holder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, m_20613_(this)), this);
        return holder;
    }

    public MobCategory m_20674_() { return category; }
    public Component m_20676_() { return Component.m_237115_(descriptionId); }

    /** create: a new entity of this type on the level (null for types without a factory, e.g. the player). */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** Stand-in: the default attributes of this living type (null for other types); the loader adds to it. */
    @Nullable public Map<Attribute, Double> standInDefaults() { return defaults; }

    /** Stand-in: the living types (those with default attributes), for EntityAttributeModificationEvent. */
    public static List<EntityType<? extends LivingEntity>> standInLivingTypes() { return List.copyOf(LIVING); }

    @Override public String toString() { return descriptionId; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
