// Stand-in for the game's DamageSource, holding only what this mod calls.
package net.minecraft.world.damagesource;

/** What hurt an entity. */
public class DamageSource {
}
