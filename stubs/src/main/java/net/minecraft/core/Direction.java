// Stand-in for the game: holds only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** The six faces of a block, in the game's order (the ordinal is the 3D data value). */
public enum Direction implements StringRepresentable {
    DOWN(-1, 0, -1, 0), UP(-1, 0, 1, 0), NORTH(2, 0, 0, -1), SOUTH(0, 0, 0, 1), WEST(1, -1, 0, 0), EAST(3, 1, 0, 0);

    /** Read and written by lower-case name ("north"). */
    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);

    private final int data2d;
    private final int stepX, stepY, stepZ;

    Direction(int data2d, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** South 0, west 1, north 2, east 3; -1 for up and down. */
    public int get2DDataValue() { return data2d; }

    public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /** The horizontal direction a quarter turn counter-clockwise seen from above. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() { return (data2d & 3) * 90F; }

    public Vector3f getUnitVec3f() { return new Vector3f(stepX, stepY, stepZ); }

    @Override
    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static @Nullable Direction byName(@Nullable String name) {
        for (Direction d : values()) if (d.getSerializedName().equals(name)) return d;
        return null;
    }

    /** The direction closest to the vector (largest dot product; the first wins a tie). */
    public static Direction getApproximateNearest(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            float dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getRandom(RandomSource random) { return values()[random.nextInt(6)]; }

    /** The three axes. */
    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }

    /** Groups of directions. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
