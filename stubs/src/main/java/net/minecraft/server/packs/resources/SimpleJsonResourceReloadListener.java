// Stand-in for the game's SimpleJsonResourceReloadListener, holding only what this mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

/** Decodes every JSON file of a folder with a codec; a file that fails is logged and skipped. */
public abstract class SimpleJsonResourceReloadListener<T> implements ReloadListener {
    private final Codec<T> codec;
    private final FileToIdConverter converter;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter converter) {
        this.codec = codec;
        this.converter = converter;
    }

    protected abstract void apply(Map<Identifier, T> loaded, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        Map<Identifier, T> loaded = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Path> file : converter.listMatchingResources(manager).entrySet()) {
            Identifier id = converter.fileToId(file.getKey());
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file.getValue(), StandardCharsets.UTF_8));
                codec.parse(json).ifSuccess(value -> loaded.put(id, value)).ifError(error -> LogUtils.getLogger()
                        .error("Couldn't parse data file '{}' from '{}': {}", id, file.getKey(), error.message()));
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().error("Couldn't parse data file '{}' from '{}': {}", id, file.getKey(), e.toString());
            }
        }
        // The stub reads, decodes and applies in one synchronous call with an empty profiler,
        // where the game prepares the files in the background and applies them afterwards.
        apply(loaded, manager, ProfilerFiller.EMPTY);
    }
}
