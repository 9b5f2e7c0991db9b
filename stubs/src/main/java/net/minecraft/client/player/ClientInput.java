// Stand-in for the game's ClientInput, holding only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/** What moves the local player each tick; the player ticks it before moving. */
public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    public Vec2 moveVector = Vec2.ZERO;

    public void tick() {
    }
}
