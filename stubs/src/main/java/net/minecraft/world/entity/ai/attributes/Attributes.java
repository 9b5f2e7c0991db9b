// Stand-in for the game's Attributes, holding only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The vanilla attributes. */
public final class Attributes {
    /** Walking speed in blocks per tick before friction; a player's is 0.1. */
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute(0.1));

    private Attributes() {
    }
}
