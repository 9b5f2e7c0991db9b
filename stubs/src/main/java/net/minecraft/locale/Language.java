// Stand-in for the game's Language: reads assets/<ns>/lang/en_us.json from the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/** The English translations of every mod on the classpath. */
public final class Language {
    private static @Nullable Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        for (String ns : ResourceManager.namespaces("assets")) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the lang file of " + ns, e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** Adds a generated entry, such as a script-made block's name, unless a lang file has the key. */
    public void addDefault(String key, String value) {
        entries.putIfAbsent(key, value);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** The translation of {@code key} with %s and %1$s filled in; the fallback or the key when unknown. */
    public String format(String key, @Nullable String fallback, Object... args) {
        String pattern = entries.getOrDefault(key, fallback != null ? fallback : key);
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }
}
