// Stand-in for the game's Attribute, holding only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** A number a living entity has, such as its movement speed, with its default value. */
public record Attribute(double defaultValue) {
}
