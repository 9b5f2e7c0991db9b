/*
 * Tracks loaded multiblock cores in a weakly keyed set, so cores that are garbage-collected drop
 * out without a remove call; every method locks on the class.
 */
package com.evbenor.alchyx.animation;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/** The multiblock core block entities currently loaded, held weakly. */
public final class LoadedCores {
    private LoadedCores() {
    }

    private static final Set<MultiblockCoreBlockEntity> CORES = Collections.newSetFromMap(new WeakHashMap<>());

    public static synchronized void add(MultiblockCoreBlockEntity core) {
        CORES.add(core);
    }

    public static synchronized void remove(MultiblockCoreBlockEntity core) {
        CORES.remove(core);
    }

    /**
     * The copy lets callers iterate while other threads add or remove cores.
     */
    public static synchronized List<MultiblockCoreBlockEntity> snapshot() {
        return new ArrayList<>(CORES);
    }
}
