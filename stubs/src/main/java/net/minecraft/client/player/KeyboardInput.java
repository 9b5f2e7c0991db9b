// Stand-in for the game's KeyboardInput, holding only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Input from the keys; the stand-in has no keyboard, so no key is ever held. */
public class KeyboardInput extends ClientInput {
    public KeyboardInput(Options options) {
    }
}
