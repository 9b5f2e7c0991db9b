// Stand-in for the game's ByteTag, holding only what this mod calls: the tag a saved boolean is.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A byte; the stand-in keeps only booleans as bytes, as JSON booleans. */
public record ByteTag(byte value) implements Tag {
    @Override
    public JsonElement json() {
        return new JsonPrimitive(value != 0);
    }

    @Override
    public ByteTag copy() {
        return this;
    }
}
