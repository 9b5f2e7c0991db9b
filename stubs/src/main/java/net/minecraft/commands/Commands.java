// Stand-in for the game's Commands, holding only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The server's command dispatcher and the builders mods register with. */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands a person at the start needs: /tick step and /setblock. */
    public Commands() {
        dispatcher.register(literal("tick").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("step").then(argument("time", IntegerArgumentType.integer()).executes(c -> {
                    int ticks = IntegerArgumentType.getInteger(c, "time");
                    // Runs every tick at once, inside the command, whereas the game's /tick step
                    // asks the server to step over its coming ticks.
                    for (int i = 0; i < ticks; i++) c.getSource().getServer().tick();
                    c.getSource().sendSuccess(() -> Component.literal("Stepped " + ticks + " tick(s)"), false);
                    return ticks;
                }))));
        dispatcher.register(literal("setblock").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("pos", BlockPosArgument.blockPos()).then(argument("block", IdentifierArgument.id()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    Identifier id = IdentifierArgument.getId(c, "block");
                    Block block = BuiltInRegistries.BLOCK.getValue(id);
                    if (block == null) {
                        c.getSource().sendFailure(Component.literal("Unknown block " + id));
                        return 0;
                    }
                    c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", "
                            + pos.getY() + ", " + pos.getZ()), false);
                    return 1;
                }))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line; a syntax error is sent to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
