// Stand-in for FML's ModContainer, holding only what this mod calls.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A loaded mod: its id and its bus. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config file {@code <modid>-<type>.toml}; the loader loads it later. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfigs.add(new ModConfig(type, spec, this, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"));
    }
}
