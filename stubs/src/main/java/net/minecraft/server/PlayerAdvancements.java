// Stand-in for the game's PlayerAdvancements, holding only what this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The criteria one player has met, by advancement. */
public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> met = new HashMap<>();

    /** Marks a criterion met; false when it was already met or the advancement has no such criterion. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return advancement.value().criteria().containsKey(criterion)
                && met.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    /** Takes a criterion back, as {@code /advancement revoke} does; false when it was not met. */
    public boolean revoke(AdvancementHolder advancement, String criterion) {
        Set<String> done = met.get(advancement.id());
        return done != null && done.remove(criterion);
    }
}
