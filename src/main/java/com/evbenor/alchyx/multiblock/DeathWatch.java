package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Tells formed cores about creatures dying near them: a death has no block update to announce it, so
 * the cores that care are kept here, per level, and told about the death and then offered its drops.
 * Weak keys mean a core that is removed or unloaded leaves nothing behind.
 */
@EventBusSubscriber(modid = "alchyx")
public final class DeathWatch {
    private DeathWatch() {}

    private static final Map<Level, Set<MultiblockCoreBlockEntity>> WATCHERS = new WeakHashMap<>();

    /** Registers a server-side core; client-side or level-less cores are ignored. */
    public static void add(MultiblockCoreBlockEntity core) {
        // Deaths are only handled server-side, so client copies of a core are never registered.
        if (core.getLevel() == null || core.getLevel().isClientSide()) return;
        WATCHERS.computeIfAbsent(core.getLevel(), l -> Collections.newSetFromMap(new WeakHashMap<>())).add(core);
    }

    public static void remove(MultiblockCoreBlockEntity core) {
        // A core whose level is already gone cannot be looked up; its entry goes with the weak
        // keys.
        Set<MultiblockCoreBlockEntity> set = core.getLevel() == null ? null : WATCHERS.get(core.getLevel());
        if (set != null) set.remove(core);
    }

    /** The formed watchers whose death reach covers {@code dead}, closest first. */
    private static List<MultiblockCoreBlockEntity> watching(LivingEntity dead) {
        Set<MultiblockCoreBlockEntity> set = WATCHERS.get(dead.level());
        if (set == null || set.isEmpty()) return List.of();
        List<MultiblockCoreBlockEntity> out = new ArrayList<>();
        // Iterates a snapshot, so the weak set can shrink without disturbing the loop.
        for (MultiblockCoreBlockEntity core : List.copyOf(set)) {
            // A core still in the set after removal or unforming is skipped here, not dropped from
            // the set.
            if (core.isRemoved() || !core.isFormed()) continue;
            double reach = core.deathReach();
            // Squared distance from the block centre against squared reach: a reach of 8 admits up
            // to 64.
            if (core.getBlockPos().getCenter().distanceToSqr(dead.position()) > reach * reach) continue;
            out.add(core);
        }
        // The closest core acts first.
        out.sort((a, b) -> Double.compare(
                a.getBlockPos().getCenter().distanceToSqr(dead.position()),
                b.getBlockPos().getCenter().distanceToSqr(dead.position())));
        // Cores at equal distance stay in set order, which the weak set does not fix.
        return out;
    }

    /** Every watcher in reach hears of the death. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Client-side deaths are ignored; watchers are only registered on the server.
        if (event.getEntity().level().isClientSide()) return;
        for (MultiblockCoreBlockEntity core : watching(event.getEntity())) {
            core.onDeathNearby(event.getEntity(), event.getSource());
        }
    }

    /** The drops are offered to the watchers in reach, closest first. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // The watchers are recomputed for the drops, so a core that unformed after the death is
        // not offered them.
        for (MultiblockCoreBlockEntity core : watching(event.getEntity())) {
            // The first core that takes the drops ends the offer.
            if (core.takeDropsNearby(event.getEntity(), event.getDrops())) return;
        }
    }
}
