// Stand-in for FML's ModConfigs, holding only what this mod calls.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every registered config, by file name. */
public final class ModConfigs {
    private static final Map<String, ModConfig> FILES = new LinkedHashMap<>();

    private ModConfigs() {
    }

    /** Called as a mod container registers a config. */
    public static void add(ModConfig config) {
        FILES.put(config.getFileName(), config);
    }

    public static Map<String, ModConfig> getFileMap() {
        return FILES;
    }

    public static List<String> getConfigFileNames(String modId, ModConfig.Type type) {
        List<String> names = new ArrayList<>();
        for (ModConfig config : FILES.values()) {
            if (config.getModId().equals(modId) && config.getType() == type) names.add(config.getFileName());
        }
        return names;
    }
}
