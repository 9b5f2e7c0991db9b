// Stand-in for Brigadier, holding only what this mod calls (and what the stand-in's commands need).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

/**
 * Builds a literal word node.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        return withChildren(new CommandNode<>(literal, null, requirement, command, null));
    }
}
