// Stand-in for FML's FMLPaths, holding only what this mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the config folder can be set with -Dfml.configDir. */
public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.configDir", "run/config"));
    }
}
