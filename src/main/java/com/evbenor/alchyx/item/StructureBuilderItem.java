/*
 * Forms a machine's shell around its core on a server-side right-click. useOn finds the pattern
 * from the core's block entity or block type and lays out the blueprint rotated to match the
 * core's state. It then sorts every slot into skipped, in the way, or to do, choosing a state for
 * each slot and tallying its material cost against an inventory count taken once at the start.
 * Nothing changes unless no slot is blocked and nothing is short. Only then does it take items,
 * hand back empty buckets and call place, which builds without charging anything itself.
 */
package com.evbenor.alchyx.item;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;
import com.evbenor.alchyx.multiblock.ShellParts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The structure builder forms the shell of a machine from its core: hold the
 * tool and right-click the core block. It places every block of the
 * machine's blueprint that the world does not already hold, consuming the
 * materials from the player's inventory unless the player has infinite
 * materials. Blocks in the way or missing materials are reported and
 * nothing is placed.
 */
public class StructureBuilderItem extends Item implements MachineTool {
    public StructureBuilderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos core = context.getClickedPos();
        Player player = context.getPlayer();
        // All checks and changes run on the server; the client only reports success.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player == null) {
            return InteractionResult.FAIL;
        }

        // The pattern id stored in the core's block entity wins; the core block's own type is the
        // fallback when that lookup gives null.
        MultiblockPattern pattern = level.getBlockEntity(core) instanceof MultiblockCoreBlockEntity cbe
                ? MultiblockPatterns.get(cbe.patternId()) : null;
        if (pattern == null) {
            pattern = MultiblockPatterns.forCore(level.getBlockState(core).getBlock());
        }
        if (pattern == null) {
            tell(player, Component.literal("Not a machine core: right-click the core block of a machine"));
            return InteractionResult.FAIL;
        }

        // Every slot is computed from the clicked position and the rotation read from the core
        // block's state.
        List<MultiblockPattern.Placement> plan = pattern.blueprint(core, pattern.rotationFor(level.getBlockState(core)));
        // Players with infinite materials pay nothing and skip the permission checks below.
        boolean free = player.hasInfiniteMaterials();
        List<MultiblockPattern.Placement> todo = new ArrayList<>();
        // Materials to take from the inventory, and empty buckets to hand back.
        Map<Item, Integer> needed = new LinkedHashMap<>();
        Map<Item, Integer> returned = new LinkedHashMap<>();
        // The map stays empty in that case, which is harmless because the free branch never
        // consults it.
        Map<Item, Integer> available = free ? Map.of() : countInventory(player);
        Map<Item, Integer> missing = new LinkedHashMap<>();
        // The first blocked position is kept only so the failure message can point at it.
        BlockPos firstInTheWay = null;
        int inTheWay = 0;

        for (MultiblockPattern.Placement placement : plan) {
            BlockPos pos = placement.pos();
            BlockState current = level.getBlockState(pos);
            // Slots that already hold a shell part, or a state the placement accepts, are left
            // untouched.
            if (ShellParts.isPart(current) || placement.satisfiedBy(current)) {
                continue;
            }
            if (free) {
                // A negative destroy speed marks an unbreakable block; any other block is simply
                // overwritten at no cost.
                if (current.isAir() || current.getDestroySpeed(level, pos) >= 0) {
                    todo.add(placement);
                } else {
                    inTheWay++;
                    if (firstInTheWay == null) {
                        firstInTheWay = pos;
                    }
                }
                continue;
            }
            // Slots the player may not edit are reported with the physical obstacles rather than
            // in a separate message.
            if (!level.mayInteract(player, pos) || !player.mayBuild()) {
                inTheWay++;
                if (firstInTheWay == null) {
                    firstInTheWay = pos;
                }
                continue;
            }

            // A position already holding a block of one of the options keeps
            // that option: only the difference in cost is paid for.
            BlockState same = null;
            // There is no break, so if several options share the current block, the last one is
            // used.
            for (BlockState option : placement.options()) {
                if (option.getBlock() == current.getBlock()) {
                    same = option;
                }
            }
            if (same != null) {
                Map<Item, Integer> diff = cost(level, same, pos);
                // The diff charges only the extra cost of the change. For example, wanting a
                // double slab where a single slab of the same kind stands gives 2 - 1 = 1 slab.
                // Negative entries are dropped, so a cheaper target refunds nothing.
                cost(level, current, pos).forEach((item, count) -> diff.merge(item, -count, Integer::sum));
                diff.values().removeIf(count -> count <= 0);
                todo.add(new MultiblockPattern.Placement(pos, same));
                // Affordability is tested before the diff joins needed, so it is measured against
                // the materials already planned.
                if (!affordable(diff, needed, available)) {
                    diff.forEach((item, count) -> missing.merge(item, count, Integer::sum));
                }
                diff.forEach((item, count) -> needed.merge(item, count, Integer::sum));
                continue;
            }

            // Here && binds tighter than ||. A slot counts as empty if it is air, or replaceable
            // with no fluid in it, or water where water is wanted.
            boolean empty = current.isAir() || current.canBeReplaced() && current.getFluidState().isEmpty()
                    || current.is(Blocks.WATER) && placement.state().is(Blocks.WATER);
            // The builder never removes a block, so a slot that must end up as air is reported as
            // in the way.
            if (!empty || placement.state().isAir()) {
                inTheWay++;
                if (firstInTheWay == null) {
                    firstInTheWay = pos;
                }
                continue;
            }

            // Each slot takes the first option that is affordable on top of
            // what is already planned, else the preferred one.
            BlockState chosen = null;
            Map<Item, Integer> chosenCost = null;
            // The first option that fits on top of what is already planned wins. For example, with
            // options [A, B], 3 A in the inventory and 3 A already planned, A fails and B is tried
            // next.
            for (BlockState option : placement.options()) {
                Map<Item, Integer> price = cost(level, option, pos);
                if (affordable(price, needed, available)) {
                    chosen = option;
                    chosenCost = price;
                    break;
                }
            }
            // When no option fits, the preferred state is planned anyway and its items are flagged
            // as missing, which fails the whole build below.
            if (chosen == null) {
                chosen = placement.state();
                chosenCost = cost(level, chosen, pos);
                chosenCost.forEach((item, count) -> missing.merge(item, count, Integer::sum));
            }
            chosenCost.forEach((item, count) -> needed.merge(item, count, Integer::sum));
            // Empty buckets are returned only for slots filled here from scratch, not for the
            // same-block upgrades handled above.
            for (Item bucket : refunds(chosen)) {
                returned.merge(bucket, 1, Integer::sum);
            }
            todo.add(new MultiblockPattern.Placement(pos, chosen));
        }

        // The build counts as complete only when there is nothing to place and nothing blocked.
        if (todo.isEmpty() && inTheWay == 0) {
            tell(player, Component.literal("Structure already complete"));
            return InteractionResult.SUCCESS;
        }
        // Blocked slots are reported first, so a missing-materials message appears only once the
        // way is clear.
        if (inTheWay > 0) {
            tell(player, Component.literal(inTheWay + " block" + (inTheWay > 1 ? "s" : "")
                    + " in the way (first at " + firstInTheWay.getX() + " "
                    + firstInTheWay.getY() + " " + firstInTheWay.getZ() + "): clear them first"));
            return InteractionResult.FAIL;
        }
        if (!missing.isEmpty()) {
            Map<Item, Integer> shortfall = new LinkedHashMap<>();
            for (Item item : missing.keySet()) {
                // An item flagged as missing is listed only if the planned total really exceeds
                // the count. For example, 10 stone needed against 6 held shows 4.
                int lack = needed.getOrDefault(item, 0) - available.getOrDefault(item, 0);
                if (lack > 0) {
                    shortfall.put(item, lack);
                }
            }
            MutableComponent text = Component.literal("Missing: ");
            int shown = 0;
            for (Map.Entry<Item, Integer> entry : shortfall.entrySet()) {
                // At most four items are named. With six items short, four are listed followed by
                // "and 2 more".
                if (shown == 4) {
                    text.append(" and " + (shortfall.size() - 4) + " more");
                    break;
                }
                if (shown > 0) {
                    text.append(", ");
                }
                text.append(entry.getValue() + " ").append(new ItemStack(entry.getKey()).getHoverName());
                shown++;
            }
            tell(player, text);
            return InteractionResult.FAIL;
        }
        // Items are taken only after every check has passed, so a failed build never consumes
        // anything.
        if (!free) {
            // Each amount was already checked against a count of these same inventory slots, so
            // take finds enough of each item.
            needed.forEach((item, count) -> take(player, item, count));
            returned.forEach((item, count) -> player.getInventory()
                    .placeItemBackInInventory(new ItemStack(item, count)));
        }
        int placed = place(level, todo);
        level.playSound(null, context.getClickedPos(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1, 1.2f);
        tell(player, Component.literal("Placed " + placed + " blocks"));
        return InteractionResult.SUCCESS;
    }

    /**
     * Places {@code plan}: everything but stairs first, then stairs. Blocks
     * that cannot survive yet are retried while progress is being made, and
     * whatever remains is placed anyway. Finally each stair is updated to
     * match its neighbours. Returns the number of blocks placed.
     */
    public static int place(Level level, List<MultiblockPattern.Placement> plan) {
        // Every placement is either set in its pass or deferred and then set exactly once later,
        // so the returned count equals the plan's size.
        int placed = 0;
        List<MultiblockPattern.Placement> needSupport = new ArrayList<>();
        for (boolean stairsPass : new boolean[]{false, true}) {
            for (MultiblockPattern.Placement placement : plan) {
                // The first pass skips stairs and the second places only stairs.
                if (placement.state().getBlock() instanceof StairBlock != stairsPass) {
                    continue;
                }
                // Both passes feed one deferred list, so deferred stairs are retried together with
                // deferred non-stairs.
                if (!placement.state().canSurvive(level, placement.pos())) {
                    needSupport.add(placement);
                    continue;
                }
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(placement.pos(), placement.state(), Block.UPDATE_ALL);
                placed++;
            }
        }
        // Each sweep sets whatever can now survive. Another sweep follows only if the last one
        // placed something, so the loop always ends.
        while (!needSupport.isEmpty()) {
            boolean progress = false;
            Iterator<MultiblockPattern.Placement> iterator = needSupport.iterator();
            while (iterator.hasNext()) {
                MultiblockPattern.Placement placement = iterator.next();
                if (placement.state().canSurvive(level, placement.pos())) {
                    level.setBlock(placement.pos(), placement.state(), Block.UPDATE_ALL);
                    placed++;
                    iterator.remove();
                    progress = true;
                }
            }
            if (progress) {
                continue;
            }
            // Nothing left can survive: place it anyway.
            for (MultiblockPattern.Placement placement : needSupport) {
                level.setBlock(placement.pos(), placement.state(), Block.UPDATE_ALL);
                placed++;
            }
            break;
        }
        // Stairs settle last, so each one sees its neighbours already in
        // place and takes its corner shape from them.
        for (MultiblockPattern.Placement placement : plan) {
            BlockState here = level.getBlockState(placement.pos());
            if (here.getBlock() instanceof StairBlock) {
                BlockState joined = Block.updateFromNeighbourShapes(here, level, placement.pos());
                // Block states are shared instances, so the identity check detects a changed
                // shape.
                if (joined != here) {
                    // UPDATE_CLIENTS only sends the new shape to clients, without notifying
                    // neighbours again.
                    level.setBlock(placement.pos(), joined, Block.UPDATE_CLIENTS);
                }
            }
        }
        return placed;
    }

    /** Materials one block costs in survival (one item unless its state says otherwise). */
    private static Map<Item, Integer> cost(Level level, BlockState state, BlockPos pos) {
        Map<Item, Integer> price = new LinkedHashMap<>();
        if (state.isAir()) {
            return price;
        }
        // Fluids and filled cauldrons are paid for with buckets.
        if (state.getBlock() instanceof LiquidBlock liquid) {
            // A fluid whose bucket is AIR has no bucket, so it costs nothing.
            Item bucket = liquid.fluid.getBucket();
            if (bucket != Items.AIR) {
                price.put(bucket, 1);
            }
            return price;
        }
        // A plain cauldron falls through to the generic item path below.
        if (state.getBlock() instanceof AbstractCauldronBlock && !state.is(Blocks.CAULDRON)) {
            price.put(Items.CAULDRON, 1);
            if (state.is(Blocks.WATER_CAULDRON)) {
                price.put(Items.WATER_BUCKET, 1);
            } else if (state.is(Blocks.LAVA_CAULDRON)) {
                price.put(Items.LAVA_BUCKET, 1);
            } else if (state.is(Blocks.POWDER_SNOW_CAULDRON)) {
                price.put(Items.POWDER_SNOW_BUCKET, 1);
            }
            return price;
        }
        // The block's own item is the fallback when pick-block gives nothing; a state with neither
        // is free.
        Item item = state.getCloneItemStack(level, pos, false).getItem();
        if (item == Items.AIR) {
            item = state.getBlock().asItem();
        }
        if (item == Items.AIR) {
            return price;
        }
        int count = 1;
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE) && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            count = 2;
        }
        // The property value is the item count, so three candles in one block cost 3 candles.
        for (IntegerProperty several : new IntegerProperty[]{BlockStateProperties.CANDLES, BlockStateProperties.PICKLES, BlockStateProperties.EGGS}) {
            if (state.hasProperty(several)) {
                count = state.getValue(several);
            }
        }
        price.put(item, count);
        return price;
    }

    /** Empty buckets handed back for a block paid for with a filled bucket. */
    private static List<Item> refunds(BlockState state) {
        // Mirrors cost: one empty bucket for each liquid with a bucket and for each cauldron that
        // is not plain.
        if (state.getBlock() instanceof LiquidBlock liquid && liquid.fluid.getBucket() != Items.AIR) {
            return List.of(Items.BUCKET);
        }
        if (state.getBlock() instanceof AbstractCauldronBlock && !state.is(Blocks.CAULDRON)) {
            return List.of(Items.BUCKET);
        }
        return List.of();
    }

    /**
     * Checks whether a price fits on top of the materials already planned; an item never seen in
     * the inventory counts as 0 available, and an empty price always fits.
     */
    private static boolean affordable(Map<Item, Integer> price, Map<Item, Integer> alreadyNeeded, Map<Item, Integer> available) {
        for (Map.Entry<Item, Integer> entry : price.entrySet()) {
            int total = alreadyNeeded.getOrDefault(entry.getKey(), 0) + entry.getValue();
            if (total > available.getOrDefault(entry.getKey(), 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Totals each item across the slots returned by getNonEquipmentItems, merging stacks that are
     * split across several slots.
     */
    private static Map<Item, Integer> countInventory(Player player) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty()) {
                counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        return counts;
    }

    /**
     * Shrinks matching stacks in slot order until count reaches 0; if the slots hold too little,
     * the remainder is silently not taken.
     */
    private static void take(Player player, Item item, int count) {
        NonNullList<ItemStack> items = player.getInventory().getNonEquipmentItems();
        for (int i = 0; i < items.size() && count > 0; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(item)) {
                int used = Math.min(count, stack.getCount());
                stack.shrink(used);
                count -= used;
            }
        }
        // Marks the inventory as changed after its stacks were shrunk in place.
        player.getInventory().setChanged();
    }

    /** Shows {@code message} on a server player's action bar. */
    private static void tell(Player player, Component message) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(message, true);
        }
    }
}
