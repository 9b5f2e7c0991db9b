// Stand-in for FML's ConfigTracker: loads TOML config files into the specs.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.event.config.ModConfigEvent;

/** Reads each config file of a type, writes defaults for what is missing, and tells the mod. */
public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private ConfigTracker() {
    }

    /** Applies a config's contents received from a server, in memory only: the file stays as it is. */
    public static void acceptSyncedConfig(ModConfig config, byte[] contents) {
        CommentedConfig received = TomlFormat.instance().createParser()
                .parse(new java.io.StringReader(new String(contents, java.nio.charset.StandardCharsets.UTF_8)));
        config.getSpec().correct(received);
        config.loaded = received;
        config.getSpec().acceptConfig(received);
    }

    public void loadConfigs(ModConfig.Type type, Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot create " + folder, e);
        }
        for (ModConfig config : ModConfigs.getFileMap().values()) {
            if (config.getType() != type) continue;
            Path path = folder.resolve(config.getFileName());
            boolean reload = config.loaded != null;
            try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                    .sync().build()) {
                file.load();
                config.getSpec().correct(file);
                file.save();
                CommentedConfig copy = CommentedConfig.copy(file);
                config.loaded = copy;
                config.fullPath = path;
                config.getSpec().acceptConfig(copy);
            }
            config.getContainer().getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }
}
