// Stand-in for the game's NBT tags, holding only what this mod calls.
package net.minecraft.nbt;

import com.google.gson.JsonElement;

/** Saved data. The stand-in keeps it as JSON. */
public interface Tag {
    JsonElement json();

    Tag copy();
}
