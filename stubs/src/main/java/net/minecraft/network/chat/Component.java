// Stand-in for the game's text components, holding only what this mod calls.
package net.minecraft.network.chat;

/** A piece of text shown to a player: literal or translated. */
public interface Component {
    /** The text as shown, with translation keys resolved through the lang files. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
