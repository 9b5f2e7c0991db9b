// Stand-in for Brigadier, holding only what this mod calls (and what the stand-in's commands need).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree. {@link #execute} is the stand-in's entry point: it parses a line
 * against the tree and runs the command found.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses {@code input} (a leading "/" is ignored) for {@code source}, runs its command and
     * returns its result. Nodes whose requirement fails are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(root, reader, source, arguments).getCommand();
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries each usable child at the cursor (literals first) and goes down the first branch that
     * reaches the end of the line at a node with a command. The error that got furthest wins.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        List<CommandNode<S>> children = node.getChildren().stream()
                .sorted(Comparator.comparing(child -> !child.isLiteral())).toList();
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, tried)) continue;
                CommandNode<S> end = child;
                if (reader.canRead()) {
                    reader.skip();
                    end = walk(child, reader, source, tried);
                } else if (child.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command", reader);
                }
                arguments.putAll(tried);
                return end;
            } catch (CommandSyntaxException e) {
                if (failure == null || e.getCursor() > failure.getCursor()) failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command", reader);
    }
}
