// Stand-in for the game: holds only what this mod calls (the stand-in's Block.mirror uses it).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A flip of a structure: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The direction as seen in the mirror; the unflipped axis and up and down stay. */
    public Direction mirror(Direction d) {
        return this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z || this == FRONT_BACK && d.getAxis() == Direction.Axis.X
                ? d.getOpposite() : d;
    }
}
