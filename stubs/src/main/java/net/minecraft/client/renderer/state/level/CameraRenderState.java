// Stand-in for the game's CameraRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The camera as the frame's level pass sees it. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** The camera's turn, for drawing things that face it. */
    public Quaternionf orientation = new Quaternionf();
}
