package com.evbenor.alchyx.client.scene;

import com.evbenor.alchyx.AlchyX;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.jspecify.annotations.Nullable;

/**
 * The trailer registry: every {@code trailers/<path>.json} in the loaded client resource packs,
 * keyed by the file's id.
 */
public final class Trailers extends SimpleJsonResourceReloadListener<Trailer> {

    /**
     * Replaced as a whole on each reload; volatile lets other threads see the finished map.
     */
    private static volatile Map<Identifier, Trailer> loaded = Map.of();

    private Trailers() {
        // Decodes every JSON file under trailers/ with the trailer codec.
        super(Trailer.CODEC, FileToIdConverter.json("trailers"));
    }

    @Override
    protected void apply(final Map<Identifier, Trailer> found, final ResourceManager manager,
                         final ProfilerFiller profiler) {
        // The copy is unmodifiable, so all() can return it directly.
        loaded = Map.copyOf(new TreeMap<>(found));
        if (!found.isEmpty()) {
            // Sorted only for a readable log line.
            AlchyX.LOGGER.info("AlchyX: loaded {} trailer(s): {}", found.size(),
                    new TreeMap<>(found).keySet());
        }
    }

    /** The trailer a file id names, or {@code null} when no loaded pack delivers it. */
    public static @Nullable Trailer get(final Identifier id) {
        return loaded.get(id);
    }

    public static Map<Identifier, Trailer> all() {
        return loaded;
    }

    public static void onAddReloadListeners(final AddClientReloadListenersEvent event) {
        event.addListener(Identifier.fromNamespaceAndPath("alchyx", "trailers"), new Trailers());
    }
}
