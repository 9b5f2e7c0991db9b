// Stand-in for the game's EntityType, holding only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

import org.jspecify.annotations.Nullable;

/** A kind of entity. */
public final class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item");
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player");
    public static final EntityType<Marker> MARKER = register("marker", Marker::new);
    /** Makes an entity of this type in a level; null for types made only by their own code. */
    private final @Nullable BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(@Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name) {
        return register(name, null);
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), new EntityType<>(factory));
    }

    /** A new entity of this type in the level, not yet added to it. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
