package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.item.MachineTool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

@EventBusSubscriber(modid = "alchyx")
public final class MultiblockEvents {
    private MultiblockEvents() {}

    /**
     * Asks every tracked core that may contain the changed position to recheck its structure. This fires
     * for every neighbour update, so it only reaches the cores {@link CoreTracker#matricesNear} returns.
     */
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Only server-side neighbour updates trigger structure checks.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (BlockPos pos : CoreTracker.matricesNear(level, event.getPos())) {
            // A tracked position without a loaded core block entity is skipped.
            if (!(level.getBlockEntity(pos) instanceof MultiblockCoreBlockEntity core)) continue;
            core.requestStructureCheck(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand; only the main hand acts, so a click is handled once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Sneaking leaves the click to the block.
        if (event.getEntity().isShiftKeyDown()) return;
        // A tool or a block in hand keeps working as a tool or a block.
        if (event.getItemStack().getItem() instanceof MachineTool) return;
        if (event.getItemStack().getItem() instanceof BlockItem) return;

        // A shell part always takes the click; any other block only when a core protects it. The event is
        // cancelled before the block runs its own use.
        MultiblockCoreBlockEntity protecting = null;
        if (!ShellParts.isPart(event.getLevel().getBlockState(event.getPos()))) {
            protecting = MultiblockCoreBlockEntity.protectingCore(event.getLevel(), event.getPos());
            if (protecting == null) return;
        }
        // Cancelled on both sides before the server check, so neither side runs the block's own
        // use.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // A shell part without a protecting core falls back to the formed core containing it.
        MultiblockCoreBlockEntity core = protecting != null ? protecting : CoreTracker.formedCoreAt(level, event.getPos());
        if (core == null) return;

        // A fluid container interacts with the core's tank; anything else opens the GUI.
        ResourceHandler<FluidResource> fluids = core.getFluidHandler();
        // When the container moves fluid the click ends there and the GUI stays closed.
        if (fluids != null && FluidUtil.interactWithFluidHandler(event.getEntity(), event.getHand(), event.getPos(), fluids, null)) return;
        core.openGui(event.getEntity());
    }

    /** Drop transient tracking on server stop. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The tracker's maps are static and outlive the server, so they are emptied before another
        // world loads.
        CoreTracker.clear();
    }
}
