// Stand-in for the game: holds only what this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block's shape as a set of boxes in block-local coordinates (0..1). Made by {@link Shapes}. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /** The boxes this shape is made of. */
    public List<AABB> toAabbs() { return boxes; }
}
