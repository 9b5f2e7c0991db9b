/*
 * Registers an operator-only `alchyx showcase build <pattern> <pos> [facing]` command that builds
 * a multiblock machine block by block over a few seconds instead of all at once. `build` resolves
 * the pattern and core orientation, places the core so the structure sits centred on the target,
 * gathers the blueprint placements that are not yet satisfied, sorts them and queues a `Job` in
 * the shared static `JOBS` list. The server-tick handler drains each job a share at a time and
 * defers blocks that cannot stand yet. Once a job's queue is empty, the tick handler places the
 * deferred blocks together, refreshes nearby stairs, and lays the core last so its block entity
 * sees the finished structure. The stopping handler drops unfinished jobs.
 */
package com.evbenor.alchyx.command;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.block.entity.TieredCoreBlockEntity;
import com.evbenor.alchyx.item.StructureBuilderItem;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ShowcaseCommand {

    private ShowcaseCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("alchyx")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("build")
                                .then(Commands.argument("pattern", IdentifierArgument.id())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggestResource(MultiblockPatterns.ids(), b))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(c -> build(c, null))
                                                .then(Commands.argument("facing", StringArgumentType.word())
                                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("north", "south", "east", "west"), b))
                                                        .executes(c -> build(c, StringArgumentType.getString(c, "facing")))))))));
    }

    /**
     * Returns 0 if the pattern is unknown or has no core block, and 1 once a job is queued; no
     * block is placed while the command itself runs.
     */
    private static int build(CommandContext<CommandSourceStack> ctx, String facingArg) {
        Identifier id = IdentifierArgument.getId(ctx, "pattern");
        MultiblockPattern pattern = MultiblockPatterns.get(id);
        if (pattern == null || pattern.coreBlock() == null) {
            ctx.getSource().sendFailure(Component.literal("No machine pattern " + id));
            return 0;
        }
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");

        BlockState coreState = pattern.coreBlock().defaultBlockState();
        // `word()` accepts any word, so this is the only check: unknown names and vertical ones
        // such as "up" are ignored and the core keeps its default facing.
        if (facingArg != null && coreState.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
        {
            Direction facing = Direction.byName(facingArg.toLowerCase(Locale.ROOT));
            if (facing != null && facing.getAxis().isHorizontal())
            {
                coreState = coreState.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            }
        }

        // The rotation comes from the final core state, so the offsets and blueprint below turn
        // the same way as the core.
        Rotation rotation = pattern.rotationFor(coreState);

        // Place the core so the structure is centred horizontally on the target and rests on it.
        BlockPos lo = pattern.minOffset().rotate(rotation);
        BlockPos hi = pattern.maxOffset().rotate(rotation);
        // Rotation can swap which corner is smaller, so min and max are taken per axis.
        int minX = Math.min(lo.getX(), hi.getX());
        int minZ = Math.min(lo.getZ(), hi.getZ());
        int minY = Math.min(lo.getY(), hi.getY());
        // `floorDiv` rounds down for negative sums as well: x from -2 to 3 gives cx 0, and x from
        // -3 to 2 gives cx -1. A minY of -1 raises the core by one, so the lowest layer lands at
        // the target's height.
        int cx = Math.floorDiv(minX + Math.max(lo.getX(), hi.getX()), 2);
        int cz = Math.floorDiv(minZ + Math.max(lo.getZ(), hi.getZ()), 2);
        BlockPos core = pos.offset(-cx, -minY, -cz);

        List<MultiblockPattern.Placement> plan = new ArrayList<>();
        for (MultiblockPattern.Placement placement : pattern.blueprint(core, rotation)) {
            // The core is left out here because the tick handler lays it after every other block.
            if (placement.pos().equals(core)) continue;
            BlockState current = level.getBlockState(placement.pos());
            // Blocks that already match are skipped, so running the command over a partial
            // structure only fills the gaps.
            if (placement.satisfiedBy(current)) continue;
            // Unbreakable blocks are left in place.
            if (current.isAir() || current.getDestroySpeed(level, placement.pos()) >= 0)
                plan.add(placement);
        }

        // Lowest layer first, stairs after the other blocks of a layer, then outwards from the core.
        plan.sort(Comparator
                .comparingInt((MultiblockPattern.Placement p) -> p.pos().getY())
                .thenComparingInt(p -> p.state().getBlock() instanceof StairBlock ? 1 : 0)
                .thenComparingDouble(p -> p.pos().distSqr(core)));

        // Clamped to 1 so an empty plan still yields finite timing values instead of a division by
        // zero.
        int total = Math.max(1, plan.size());

        // Spread the build over roughly BUILD_TICKS ticks.
        int per = Math.max(1, (int) Math.ceil(total / (float) BUILD_TICKS));
        int every = Math.max(1, Math.round(BUILD_TICKS / (float) total));
        // The one-element array is a mutable tick counter inside an otherwise immutable record.
        JOBS.add(new Job(level, new ArrayDeque<>(plan), new ArrayList<>(), core, coreState, every, per, new int[]{0}));
        return 1;
    }

    private static final int BUILD_TICKS = 50;

    /**
     * Pending builds, added by `build` and removed by the tick handler once each finishes.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    /**
     * `left` holds the sorted plan still to place, `waiting` holds blocks deferred because they
     * could not survive yet, `every` is the tick interval between active ticks and `per` is how
     * many blocks are laid on each active tick.
     */
    private record Job(ServerLevel level, ArrayDeque<MultiblockPattern.Placement> left,
                       List<MultiblockPattern.Placement> waiting,
                       BlockPos core, BlockState coreState,
                       int every, int per, int[] clock) {}

    public static void onServerTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty()) return;
        var jobs = JOBS.iterator();
        while (jobs.hasNext()) {
            Job job = jobs.next();
            ServerLevel level = job.level();
            // The counter is read before it is incremented, so a job acts on its first tick and
            // then every `every` ticks; the finishing steps below are gated the same way.
            if (job.clock()[0]++ % job.every() != 0) continue;

            for (int placed = 0; placed < job.per() && !job.left().isEmpty(); placed++) {
                MultiblockPattern.Placement next = job.left().poll();
                // Blocks that cannot stand yet are deferred and do not count towards this tick's share.
                if (!next.state().canSurvive(level, next.pos())) {
                    job.waiting().add(next);
                    // Undoing the increment keeps deferred blocks from using up this tick's share,
                    // so the loop continues until `per` blocks are laid or the queue is empty.
                    placed--;
                    continue;
                }
                lay(level, next.pos(), next.state());
            }

            if (!job.left().isEmpty()) continue;

            if (!job.waiting().isEmpty())
            {
                // All deferred blocks are handed over in one call; stairs and the core follow on
                // the job's next active tick.
                StructureBuilderItem.place(level, job.waiting());
                job.waiting().clear();
                continue;
            }

            // Let stairs reconnect now that all their neighbours exist.
            for (BlockPos pos : BlockPos.betweenClosed(job.core().offset(-8, -8, -8), job.core().offset(8, 8, 8))) {
                BlockState here = level.getBlockState(pos);
                if (here.getBlock() instanceof StairBlock) {
                    BlockState joined = Block.updateFromNeighbourShapes(here, level, pos);
                    if (joined != here) level.setBlock(pos, joined, Block.UPDATE_CLIENTS);
                }
            }

            lay(level, job.core(), job.coreState());

            level.playSound(null, job.core(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.2f, 0.9f);
            // Tiered cores are told the showcase has grown; other multiblock cores are asked to
            // recheck their structure; any other block entity gets nothing.
            if (level.getBlockEntity(job.core()) instanceof TieredCoreBlockEntity tiered)
            {
                tiered.showcaseGrown();
            }
            else if (level.getBlockEntity(job.core()) instanceof MultiblockCoreBlockEntity machine)
                machine.requestStructureCheck();
            // Removing through the iterator keeps the surrounding loop valid.
            jobs.remove();
        }
    }

    /**
     * Places a block with full updates, then a muffled, lower-pitched placement sound and a small
     * burst of block particles. Air gets neither sound nor particles.
     */
    private static void lay(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (state.isAir()) return;
        SoundType sound = state.getSoundType();
        level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1f) / 2f, sound.getPitch() * 0.8f);
        // States that carry a fluid, such as waterlogged blocks, get no particles.
        if (state.getFluidState().isEmpty())
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    6, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * Unfinished jobs hold references to their `ServerLevel`, so they are dropped rather than kept
     * across a server stop.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        JOBS.clear();
    }
}
