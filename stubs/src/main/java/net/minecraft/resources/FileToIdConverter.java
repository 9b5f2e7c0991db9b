// Stand-in for the game's FileToIdConverter, holding only what this mod calls.
package net.minecraft.resources;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

/** Maps {@code <ns>:<folder>/<name>.json} files to {@code <ns>:<name>} ids. */
public record FileToIdConverter(String prefix, String extension) {
    public static FileToIdConverter json(String folder) {
        return new FileToIdConverter(folder, ".json");
    }

    public Map<Identifier, Path> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, name -> name.endsWith(extension));
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
