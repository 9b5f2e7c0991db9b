package com.evbenor.alchyx.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** JOBS.md 12, the furnace half: the mod's manifest names a mixin config that names FurnaceRiftMixin. */
class MixinConfigTest {
    @Test
    void theManifestsMixinConfigNamesTheFurnaceMixin() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Config manifest;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            manifest = new TomlParser().parse(reader);
        }
        List<Config> mixins = manifest.get("mixins");
        String file = mixins.get(0).get("config");
        JsonObject config;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String name = config.get("package").getAsString() + "." + config.getAsJsonArray("mixins").get(0).getAsString();
        assertEquals(FurnaceRiftMixin.class, Class.forName(name, false, loader));
    }
}
