// Stand-in for the game's AdvancementHolder, holding only what this mod calls.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/** A loaded advancement with its id. */
public record AdvancementHolder(Identifier id, Advancement value) {
}
