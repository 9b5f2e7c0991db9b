// Stand-in for the game's text components, holding only what this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

/** A component with siblings appended and formatting applied. */
public class MutableComponent implements Component {
    private final @Nullable String literal;
    private final @Nullable String key;
    private final @Nullable String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(@Nullable String literal, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(List.of(formatting));
        return this;
    }

    public List<ChatFormatting> formats() {
        return formats;
    }

    /** The translation key, or null for literal text. */
    public @Nullable String key() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) {
            out.append(literal);
        } else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            out.append(Language.getInstance().format(key, fallback, shown));
        }
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, args);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    /**
     * toString here gives the shown text, unlike the game, whose components print a debug form of
     * their contents, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
