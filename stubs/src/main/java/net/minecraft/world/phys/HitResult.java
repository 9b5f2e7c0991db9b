// Stand-in for the game: holds only what this mod calls.
package net.minecraft.world.phys;

/** What a look or a click hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }

    public abstract Type getType();

    /** The kinds of hit. */
    public enum Type { MISS, BLOCK, ENTITY }
}
