// Stand-in for the game's Pose, holding only what this mod calls.
package net.minecraft.world.entity;

/** How an entity's body is held. */
public enum Pose {
    STANDING, CROUCHING
}
