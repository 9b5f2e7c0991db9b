/*
 * Keeps a process-wide catalog of upgrade types, indexed by id for lookup and listed in
 * registration order. Registering writes the map first, and a duplicate id is rejected before the
 * list is touched, so both hold the same types.
 */
package com.evbenor.alchyx.upgrade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The catalog of registered {@link UpgradeType}s.
 */
public final class UpgradeTypes {

    private UpgradeTypes() {
    }

    private static final Map<Identifier, UpgradeType> BY_ID = new ConcurrentHashMap<>();
    private static final List<UpgradeType> ALL = new CopyOnWriteArrayList<>();

    /** Registers a type, once per id. */
    public static UpgradeType register(UpgradeType type) {
        // putIfAbsent checks and inserts atomically, so only one registration per id can win; a
        // later one throws and never reaches ALL.
        if (BY_ID.putIfAbsent(type.id(), type) != null) {
            throw new IllegalStateException("Upgrade type registered twice: " + type.id());
        }
        ALL.add(type);
        return type;
    }

    @Nullable
    public static UpgradeType get(Identifier id) {
        // Returns null for an id never registered.
        return BY_ID.get(id);
    }

    /** All registered types, in registration order. */
    public static List<UpgradeType> all() {
        // Returns an unmodifiable snapshot, so later registrations don't appear in a list already
        // handed out.
        return List.copyOf(ALL);
    }
}
