// Stand-in for the game's SoundEvent, holding only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by id; the stand-in plays nothing. */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier id) {
        return new SoundEvent(id);
    }
}
