package com.evbenor.alchyx.machine;

import com.evbenor.alchyx.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The example press of README's data pack and startup script, built in a test world. */
public final class Press {
    public static final Block CORE = BuiltInRegistries.BLOCK.getValue(Identifier.parse("example:press"));

    private Press() {
    }

    /** Lays the press's blocks around {@code core} (the core last), as a player would. */
    public static ScriptedCoreBlockEntity build(TestGame game, BlockPos core) {
        ServerLevel level = game.server.overworld();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(core.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                if (x != 0 && z != 0) level.setBlock(core.offset(x, 0, z), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        level.setBlock(core, CORE.defaultBlockState(), Block.UPDATE_ALL);
        return (ScriptedCoreBlockEntity) level.getBlockEntity(core);
    }

    /** Builds the press and lets it form: one block per tick, 13 parts. */
    public static ScriptedCoreBlockEntity formed(TestGame game, BlockPos core) {
        ScriptedCoreBlockEntity machine = build(game, core);
        game.tick(20);
        return machine;
    }
}
