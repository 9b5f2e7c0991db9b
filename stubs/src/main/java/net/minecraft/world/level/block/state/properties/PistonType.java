// Stand-in for the game's PistonType, holding only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/** A plain or sticky piston head. */
public enum PistonType implements StringRepresentable {
    DEFAULT, STICKY;

    @Override
    public String getSerializedName() {
        return this == DEFAULT ? "normal" : "sticky";
    }
}
