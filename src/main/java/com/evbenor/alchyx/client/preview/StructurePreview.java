package com.evbenor.alchyx.client.preview;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.item.MachineTool;
import com.evbenor.alchyx.menu.CoreMenu;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;
import com.evbenor.alchyx.multiblock.ShellParts;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jspecify.annotations.Nullable;

/**
 * Previews the structure of an unformed machine around its core.
 *
 * <p>For each shown core, missing blocks of its preview pattern are drawn as small pulsing ghosts and
 * wrong blocks are marked with red dust. The core's screen gets a button to toggle the preview.
 */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class StructurePreview {
    private StructurePreview() {}

    /** Base scale of a ghost block. */
    private static final float GHOST_SCALE = .5f;
    
    /**
     * Ghosts and wrong blocks are recomputed every tenth game tick, not every frame.
     */
    private static final int REFRESH_TICKS = 10;
    /**
     * In blocks, compared squared against squared distances.
     */
    private static final double RANGE = 48;

    /** Red dust for wrong blocks. */
    private static final DustParticleOptions WRONG = new DustParticleOptions(0xFF3030, .8f);

    /**
     * Carries the chosen ghosts from extraction to submission within one frame.
     */
    private static final ContextKey<List<Ghost>> RENDER_KEY = new ContextKey<>(AlchyX.id("structure_preview"));

    /** One ghost: its position and the block state to display. */
    private record Ghost(BlockPos pos, BlockState state) {}

    /** Cores with preview on; opening a core's screen turns it on unless the player hid it. */
    private static final Set<BlockPos> SHOWN = new HashSet<>();
    /** Cores the player toggled off. */
    private static final Set<BlockPos> HIDDEN = new HashSet<>();
    /** Ghost blocks by core, as of the last refresh. */
    private static final Map<BlockPos, List<Ghost>> MISSING = new HashMap<>();
    /** Wrong blocks by core, marked with red dust near the player as of the last refresh. */
    private static final Map<BlockPos, List<BlockPos>> WRONG_BLOCKS = new HashMap<>();

    private static @Nullable ClientLevel lastLevel;

    /** Whether the preview of this core is on. */
    public static boolean isShown(BlockPos core) {
        return SHOWN.contains(core);
    }

    /**
     * Switches one core's preview. Hiding records the core in HIDDEN so reopening its screen won't
     * show it again, and it drops its cached ghosts and dust.
     */
    public static void toggle(BlockPos core) {
        if (SHOWN.remove(core)) {
            HIDDEN.add(core);
            MISSING.remove(core);
            WRONG_BLOCKS.remove(core);
        } else {
            HIDDEN.remove(core);
            // An immutable copy is stored because a mutable position used as a set key could
            // change under it.
            SHOWN.add(core.immutable());
        }
    }

    /** Adds the preview toggle button to the core's screen. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !(screen.getMenu() instanceof CoreMenu menu)) {
            return;
        }
        BlockPos pos = menu.getCorePos();
        Minecraft minecraft = Minecraft.getInstance();
        if (pos == null || minecraft.level == null
                || !(minecraft.level.getBlockEntity(pos) instanceof MultiblockCoreBlockEntity core)) {
            return;
        }
        if (core.previewPatternId() == null) { // no pattern to preview
            return;
        }
        if (!HIDDEN.contains(pos)) { // shown on opening the screen unless the player hid it
            SHOWN.add(pos.immutable());
        }
        int width = 90, height = 16;
        // The button's right edge lines up with the window's right edge.
        int x = screen.getLeftPos() + screen.getImageWidth() - width;
        int y = screen.getTopPos() - height - 2; // just above the window's top right corner
        Button button = Button.builder(label(pos), b -> {
            toggle(pos);
            b.setMessage(label(pos));
        }).bounds(x, y, width, height).build();
        button.setTooltip(Tooltip.create(Component.literal(
                "The machine isn't formed yet. Ghost blocks show what's missing around the core; "
                + "red dust marks wrong blocks.")));
        event.addListener(button);
    }

    private static Component label(BlockPos pos) {
        return Component.literal(isShown(pos) ? "Hide structure" : "Show structure");
    }

    /** Right-clicking a core without a screen shows its preview; shift-right-clicking hides it. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Handling only the client and the main hand keeps one click from toggling twice.
        if (!event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // clicks with machine tools or blocks are left alone
        if (event.getItemStack().getItem() instanceof MachineTool
                || event.getItemStack().getItem() instanceof BlockItem) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!(event.getLevel().getBlockEntity(pos) instanceof MultiblockCoreBlockEntity core)
                || core.previewPatternId() == null || core instanceof MenuProvider) {
            return;
        }
        // sneaking hides the preview, a plain click shows it
        if (event.getEntity().isShiftKeyDown()) {
            // Sneaking never shows, and a plain click never hides.
            if (isShown(pos)) {
                toggle(pos);
            }
        } else if (!isShown(pos)) {
            toggle(pos);
        }
    }

    /** Refreshes the ghosts of every shown core. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Leaving the world (level null) also counts as a change.
        if (level != lastLevel) { // a new world forgets everything
            SHOWN.clear();
            HIDDEN.clear();
            MISSING.clear();
            WRONG_BLOCKS.clear();
            lastLevel = level;
        }
        if (level == null || SHOWN.isEmpty() || level.getGameTime() % REFRESH_TICKS != 0) {
            return;
        }
        // A copy is iterated because gone cores are removed from SHOWN inside the loop.
        for (BlockPos core : new ArrayList<>(SHOWN)) {
            if (level.getBlockEntity(core) instanceof MultiblockCoreBlockEntity entity
                    && entity.previewPatternId() != null) {
                refresh(level, core, entity);
                // Dust is spawned only when the player is within range, once per refresh.
                if (minecraft.player != null && minecraft.player.distanceToSqr(Vec3.atCenterOf(core)) < RANGE * RANGE) {
                    for (BlockPos wrong : WRONG_BLOCKS.getOrDefault(core, List.of())) {
                        level.addParticle(WRONG, wrong.getX() + .5, wrong.getY() + .5, wrong.getZ() + .5, 0, 0, 0);
                    }
                }
            } else { // core gone or nothing to preview
                SHOWN.remove(core);
                MISSING.remove(core);
                WRONG_BLOCKS.remove(core);
            }
        }
    }

    private static void refresh(ClientLevel level, BlockPos core, MultiblockCoreBlockEntity entity) {
        Identifier id = entity.previewPatternId();
        // If the client doesn't know the pattern, the ghosts and dust from the last refresh stay
        // as they were.
        MultiblockPattern pattern = id == null ? null : MultiblockPatterns.client().get(id);
        if (pattern == null) {
            return;
        }
        Rotation rotation = pattern.rotationFor(entity.getBlockState());
        List<Ghost> missing = new ArrayList<>();
        List<BlockPos> wrong = new ArrayList<>();
        for (MultiblockPattern.PreviewCell cell : pattern.previewCells()) {
            if (cell.offset().equals(BlockPos.ZERO)) { // the core is here
                continue;
            }
            // Pattern offsets are turned to the core's facing before being placed in the world.
            BlockPos pos = core.offset(cell.offset().rotate(rotation));
            BlockState world = level.getBlockState(pos);
            if (ShellParts.isPart(world)) { // already formed
                continue;
            }
            // the predicate judges the block in the pattern's unrotated frame
            BlockState asWritten = rotation == Rotation.NONE ? world : world.rotate(MultiblockPattern.inverse(rotation));
            // With a quarter turn clockwise, the world block is turned back a quarter turn
            // counterclockwise before the test.
            if (cell.accepts().test(asWritten)) { // matches the pattern
                continue;
            }
            // Only empty or replaceable spots get ghosts, and only if the cell has a display
            // state. Any other non-matching block is wrong.
            if (world.isAir() || world.canBeReplaced()) {
                if (cell.display() != null) { // empty spot: show what belongs here as a ghost
                    missing.add(new Ghost(pos, cell.display().rotate(rotation)));
                }
            } else { // a wrong block, marked with red dust
                wrong.add(pos);
            }
        }
        // Both lists are replaced whole, so blocks fixed since the last refresh disappear.
        MISSING.put(core, missing);
        WRONG_BLOCKS.put(core, wrong);
    }

    // Rendering: each frame picks the ghosts near the camera and submits them

    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        // A null entry makes the submit step draw nothing.
        if (MISSING.isEmpty()) { // clear
            event.getRenderState().setRenderData(RENDER_KEY, null);
            return;
        }
        Vec3 camera = event.getCamera().position();
        List<Ghost> ghosts = new ArrayList<>();
        for (Map.Entry<BlockPos, List<Ghost>> entry : MISSING.entrySet()) {
            // Range here is measured from the camera, not the player.
            if (Vec3.atCenterOf(entry.getKey()).distanceToSqr(camera) < RANGE * RANGE) {
                ghosts.addAll(entry.getValue());
            }
        }
        // An empty selection is stored as null so the submit step returns early.
        event.getRenderState().setRenderData(RENDER_KEY, ghosts.isEmpty() ? null : ghosts);
    }

    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        List<Ghost> ghosts = event.getLevelRenderState().getRenderData(RENDER_KEY);
        Minecraft minecraft = Minecraft.getInstance();
        if (ghosts == null || minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        // Adding the partial tick keeps the pulse smooth between ticks.
        float time = minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // The scale swings between 0.45 and 0.55, with a period of about 37.7 ticks.
        float pulse = GHOST_SCALE + 0.05f * (float) Math.sin(time / 6.0);
        for (Ghost ghost : ghosts) {
            MovingBlockRenderState state = new MovingBlockRenderState();
            // Position and seed are the ghost's own, so lighting, biome tint and model variant
            // match that spot.
            state.randomSeedPos = ghost.pos(); // keeps random model variants stable between frames
            state.blockPos = ghost.pos();
            state.blockState = ghost.state();
            state.biome = minecraft.level.getBiome(ghost.pos());
            state.cardinalLighting = minecraft.level.cardinalLighting();
            state.lightEngine = minecraft.level.getLightEngine();

            poseStack.pushPose();
            // shrink the block about the centre of its cell
            poseStack.translate(ghost.pos().getX() - camera.x + .5, ghost.pos().getY() - camera.y + .5, ghost.pos().getZ() - camera.z + .5);
            poseStack.scale(pulse, pulse, pulse); // slowly pulsing size
            // Undoing the half-block offset after scaling shrinks the block about its centre. At
            // scale 0.5 it spans 0.25 to 0.75 of the cell.
            poseStack.translate(-.5, -.5, -.5);
            collector.submitMovingBlock(poseStack, state);
            // Popping keeps each ghost's transform from carrying into the next.
            poseStack.popPose();
        }
    }
}
