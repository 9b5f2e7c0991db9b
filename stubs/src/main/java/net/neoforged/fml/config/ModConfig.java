// Stand-in for FML's ModConfig, holding only what this mod calls.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/** One config file of a mod. */
public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    @Nullable CommentedConfig loaded;
    /** The file it was last loaded from; set by the tracker. */
    java.nio.file.@Nullable Path fullPath;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    public String getFileName() {
        return fileName;
    }

    public java.nio.file.Path getFullPath() {
        if (fullPath == null) throw new IllegalStateException("Config " + fileName + " is not loaded");
        return fullPath;
    }

    public @Nullable CommentedConfig getLoadedConfig() {
        return loaded;
    }

    /** When a config is loaded. */
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
