// Stand-in for the game's EntityType, holding only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A kind of entity. */
public final class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item");
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player");
    public static final EntityType<Entity> MARKER = register("marker");

    private static <T extends Entity> EntityType<T> register(String name) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), new EntityType<>());
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
