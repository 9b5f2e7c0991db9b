// Stand-in for the game's Advancement, holding only what this mod calls (and what its loading needs).
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * An advancement: the trigger of each of its criteria, by criterion name. The trigger's conditions
 * are not read, because the stand-in only awards criteria through code.
 */
public record Advancement(Map<String, Identifier> criteria) {
    /** {@code {"criteria": {"<name>": {"trigger": "<id>", ...}}}}: at least one criterion, as the game asks. */
    public static final Codec<Advancement> CODEC = Codec.unboundedMap(Codec.STRING, Identifier.CODEC.fieldOf("trigger").codec())
            .validate(map -> map.isEmpty() ? DataResult.error(() -> "An advancement needs criteria") : DataResult.success(map))
            .fieldOf("criteria").xmap(Advancement::new, Advancement::criteria).codec();
}
