// Stand-in for the game's Advancement, holding only what this mod calls.
package net.minecraft.advancements;

import com.google.gson.JsonElement;

import java.util.Map;

/** An advancement: its criteria by name, each kept as written in its file. */
public record Advancement(Map<String, JsonElement> criteria) {
}
