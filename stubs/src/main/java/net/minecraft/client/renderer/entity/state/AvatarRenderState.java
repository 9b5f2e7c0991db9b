// Stand-in for the game's AvatarRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.entity.state;

/** The render state of a player-shaped body, with the id of the entity it was taken from. */
public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
