// Stand-in for the game's Abilities, holding only what this mod calls.
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
