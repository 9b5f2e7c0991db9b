// Stand-in for the game's BlockPosArgument, holding only what this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three block coordinates, each absolute or relative to the source ({@code ~}, {@code ~2}). */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        Vec3 at = context.getSource().getPosition();
        return new BlockPos(c.x.resolve(at.x), c.y.resolve(at.y), c.z.resolve(at.z));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = coordinate(reader);
        expectSpace(reader);
        Coordinate y = coordinate(reader);
        expectSpace(reader);
        return new Coordinates(x, y, coordinate(reader));
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
        reader.skip();
    }

    private static Coordinate coordinate(StringReader reader) throws CommandSyntaxException {
        // Only absolute and ~ coordinates are read; the game also takes local coordinates written
        // with ^.
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Coordinate(true, 0);
        return new Coordinate(relative, reader.readInt());
    }

    /** One coordinate: a number, or an offset from the source's. */
    public record Coordinate(boolean relative, int value) {
        int resolve(double base) {
            return relative ? (int) Math.floor(base) + value : value;
        }
    }

    /** The parsed x, y and z. */
    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
    }
}
