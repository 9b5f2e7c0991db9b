// Stand-in for the game's Camera, holding only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the frame is seen from. */
public record Camera(Vec3 position) {
}
