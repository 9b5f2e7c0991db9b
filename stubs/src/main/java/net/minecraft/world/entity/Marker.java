// Stand-in for the game's Marker, holding only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An invisible entity that only holds a place and a look; the camera can watch it. */
public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Moves and turns the entity at once. */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    /**
     * Makes the previous position and look the current ones. The stand-in renders at whole ticks
     * and keeps no previous position, so there is nothing to copy.
     */
    public void setOldPosAndRot() {
    }
}
