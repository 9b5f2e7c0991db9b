// Stand-in for the game's ServerPlayerGameMode: what the server does when a player clicks or breaks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/** A player's clicks and breaks, as the game handles them. */
public final class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** A right-click on a block face: the event, then the block with the item, then the bare block, then the item. */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        ServerLevel level = player.level();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack stack = player.getItemInHand(hand);
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        InteractionResult result = event.isCanceled() ? event.getCancellationResult() : use(level, pos, hand, hit, stack);
        level.getServer().runTasks();
        return result;
    }

    private InteractionResult use(ServerLevel level, BlockPos pos, InteractionHand hand, BlockHitResult hit, ItemStack stack) {
        BlockState state = level.getBlockState(pos);
        boolean skipBlock = player.isShiftKeyDown() && !player.getMainHandItem().isEmpty();
        if (!skipBlock) {
            InteractionResult result = state.getBlock().useItemOnBlock(stack, state, level, pos, player, hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                result = state.getBlock().useWithoutItemOnBlock(state, level, pos, player, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** A right-click into the air: the held item's own use. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(player.level(), player, hand);
        player.level().getServer().runTasks();
        return result;
    }

    /** Breaking a block: it is removed, then (outside creative) its drops go through BlockDropsEvent. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity entity = level.getBlockEntity(pos);
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (!player.hasInfiniteMaterials()) Block.dropResources(state, level, pos, entity, player);
        level.getServer().runTasks();
        return true;
    }
}
