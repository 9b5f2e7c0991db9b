/*
 * Reads JSON files under machine_animation on reload, merges each file's effects into a list per
 * machine id and publishes the result as one immutable map in a volatile field. resolved() later
 * joins that map with the multiblock patterns, so a reader sees either the whole old map or the
 * whole new one.
 */
package com.evbenor.alchyx.animation;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Loads the machine animation files and keeps their effects keyed by machine id. */
public final class MachineAnimations extends SimpleJsonResourceReloadListener<MachineAnimation> {
    private static volatile Map<Identifier, List<Effect>> effects = Map.of();

    MachineAnimations() {
        super(MachineAnimation.CODEC, FileToIdConverter.json("machine_animation"));
    }

    @Override
    protected void apply(Map<Identifier, MachineAnimation> loaded, ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, List<Effect>> byMachine = new LinkedHashMap<>();
        // TreeMap gives a stable order, sorted by file id
        for (Map.Entry<Identifier, MachineAnimation> file : new TreeMap<>(loaded).entrySet()) {
            // Without a machine field, the file's own id is the machine key.
            Identifier machine = file.getValue().machine().orElse(file.getKey());
            List<Effect> list = byMachine.computeIfAbsent(machine, id -> new ArrayList<>());
            // Files are handled in file-id order, so replace drops only effects from files that
            // sort earlier; for example, if a:m and b:m both target m and b:m sets replace, only
            // b:m's effects remain.
            if (file.getValue().replace()) list.clear();
            // Within one machine, effects keep file order, then the order inside each file.
            list.addAll(file.getValue().effects());
        }
        // The copy is immutable, so callers of resolved() cannot change the published lists or
        // map; the key order of the LinkedHashMap is not kept.
        effects = Map.copyOf(byMachine);
        AlchyX.LOGGER.info("AlchyX: loaded animations for {} machine(s): {}", byMachine.size(), byMachine.keySet());
    }

    /** Joins the loaded animations with their multiblock patterns. Unknown machine ids are skipped. */
    public static List<ResolvedAnimation> resolved() {
        List<ResolvedAnimation> list = new ArrayList<>();
        // The volatile field is read once here, so a reload running at the same time cannot mix
        // two maps in one pass.
        for (Map.Entry<Identifier, List<Effect>> entry : effects.entrySet()) {
            MultiblockPattern pattern = MultiblockPatterns.get(entry.getKey());
            if (pattern == null) {
                AlchyX.LOGGER.warn("AlchyX: animation for {} skipped: no multiblock pattern with that id", entry.getKey());
                continue;
            }
            // Front, anchors and box bounds are copied from the pattern as it is at call time.
            list.add(new ResolvedAnimation(entry.getKey(), pattern.front(), pattern.anchors(),
                    pattern.minOffset(), pattern.maxOffset(), entry.getValue()));
        }
        return list;
    }
}
