// Stand-in for the game: holds only what this mod calls.
package net.minecraft.world.phys;

/** A pair of floats, such as a player's movement input. */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0F, 0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
