// Stand-in for the game's HumanoidRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.entity.state;

/** The render state of a body with arms and legs. */
public class HumanoidRenderState extends LivingEntityRenderState {
}
