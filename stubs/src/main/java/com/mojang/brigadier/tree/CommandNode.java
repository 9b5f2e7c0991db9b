// Stand-in for Brigadier, holding only what this mod calls (and what the stand-in's commands need).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

/**
 * One node of the command tree: a literal word, or a named argument read by its type.
 */
public final class CommandNode<S> {
    private final String name;
    private final @Nullable ArgumentType<?> type;
    private final Predicate<S> requirement;
    private @Nullable Command<S> command;
    private final @Nullable SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** {@code type} is null for a literal. */
    public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement,
            @Nullable Command<S> command, @Nullable SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with a name already present is merged into it, as registering twice does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::addChild);
    }

    /**
     * Reads this node's part of the line: false when a literal does not match; an argument's
     * value goes into {@code arguments}, and a bad value throws.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String input = reader.getString();
        int start = reader.getCursor();
        if (type == null) {
            int end = start + name.length();
            if (!input.startsWith(name, start) || end < input.length() && input.charAt(end) != ' ') return false;
            reader.setCursor(end);
            return true;
        }
        arguments.put(name, type.parse(reader));
        if (reader.canRead() && reader.peek() != ' ')
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
        return true;
    }
}
