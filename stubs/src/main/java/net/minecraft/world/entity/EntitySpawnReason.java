// Stand-in for the game's EntitySpawnReason, holding only what this mod calls.
package net.minecraft.world.entity;

/** Why an entity is created. */
public enum EntitySpawnReason {
    LOAD, COMMAND
}
