package com.evbenor.alchyx.client.animation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Code-registered figure shapes, named by {@code effect.figure} (see {@link CodedFigure}).
 * Figures are never removed.
 */
public final class Figures {

    /**
     * A concurrent map lets shapes be registered while frames look them up.
     */
    private static final Map<Identifier, CodedFigure> FIGURES = new ConcurrentHashMap<>();

    private Figures() {
    }

    public static void register(Identifier id, CodedFigure figure) {
        // Registering an id again replaces its earlier figure.
        FIGURES.put(id, figure);
    }

    /** The figure {@code id} names, or {@code null} if none is registered. */
    public static @Nullable CodedFigure get(Identifier id) {
        return FIGURES.get(id);
    }
}
