// Stand-in for the game: holds only what this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes quaternions; XP, YP and ZP are the positive x, y and z axes. */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    /** The rotation by the angle in radians, counter-clockwise looking down the axis toward the origin. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
