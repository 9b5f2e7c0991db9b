// Stand-in for the game's PlayerModelType, holding only what this mod calls.
package net.minecraft.world.entity.player;

/** The two player skin shapes: wide and slim arms. */
public enum PlayerModelType {
    WIDE, SLIM
}
