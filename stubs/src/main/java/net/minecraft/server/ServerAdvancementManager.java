// Stand-in for the game's ServerAdvancementManager, holding only what this mod calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** The advancements the server's data packs define ({@code data/<ns>/advancement/*.json}), by id. */
public class ServerAdvancementManager extends SimpleJsonResourceReloadListener<Advancement> {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        super(Advancement.CODEC, FileToIdConverter.json("advancement"));
    }

    /** A reload replaces every advancement; a file that failed to decode was logged and is absent. */
    @Override
    protected void apply(Map<Identifier, Advancement> loaded, ResourceManager manager, ProfilerFiller profiler) {
        advancements.clear();
        loaded.forEach((id, advancement) -> advancements.put(id, new AdvancementHolder(id, advancement)));
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
