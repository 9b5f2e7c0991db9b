// Stand-in for the game's GameRenderer: draws a frame. No pixels are made: the frame runs every
// renderer, model and HUD layer, and keeps what they submitted as the trace of the screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/** Draws frames: what the crosshair rests on, the level, then the HUD and the open screen. */
public class GameRenderer {
    /** The GUI in GUI pixels: an 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    /** Block entity renderer factories by type, as mods register them. */
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new HashMap<>();
    /** Client behaviour of blocks, as mods register it. */
    public final Map<Block, IClientBlockExtensions> blockExtensions = new HashMap<>();
    /** What mods add to every avatar's render state. */
    public final List<AvatarRenderStateModifier> avatarModifiers = new ArrayList<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> builtRenderers = new HashMap<>();
    private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = new EnumMap<>(PlayerModelType.class);
    /** The last frame drawn, or null before the first. */
    public @Nullable Frame lastFrame;

    /** Builds the renderers afresh, as a resource reload does, and lets mods add their layers. */
    public void buildRenderers(IEventBus modBus) {
        builtRenderers.clear();
        blockEntityRenderers.forEach((type, provider) -> builtRenderers.put(type, provider.create(new BlockEntityRendererProvider.Context())));
        playerRenderers.clear();
        for (PlayerModelType skin : PlayerModelType.values()) playerRenderers.put(skin, new AvatarRenderer<>(skin == PlayerModelType.SLIM));
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers));
    }

    public void render(Minecraft minecraft, DeltaTracker delta) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        Map<BlockPos, BlockDraw> blocks = new LinkedHashMap<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        if (level != null && camera != null) {
            minecraft.hitResult = pick(level, camera);
            NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera.getYRot(), camera.getXRot(), 0));
            // The field of view is fixed at 70 here, where the game starts from the player's field
            // of view option and its effects.
            NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(70));
            Vec3 eye = camera.getEyePosition();
            CameraType type = minecraft.options.getCameraType();
            if (type != CameraType.FIRST_PERSON) {
                float distance = NeoForge.EVENT_BUS.post(new CalculateDetachedCameraDistanceEvent(4)).getDistance();
                eye = eye.add(view(camera).scale(type == CameraType.THIRD_PERSON_BACK ? -distance : distance));
            }
            drawLevel(minecraft, level, camera, eye, delta, collector, blocks);
            if (type == CameraType.FIRST_PERSON) NeoForge.EVENT_BUS.post(new RenderHandEvent());
            if (level.getBlockState(BlockPos.containing(eye)).isSolidRender()) NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent());
            if (!minecraft.options.hideGui) minecraft.gui.render(graphics, delta);
        }
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(graphics, minecraft.mouseX, minecraft.mouseY, delta.getGameTimeDeltaPartialTick(false));
        }
        lastFrame = new Frame(collector, blocks, graphics);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawLevel(Minecraft minecraft, ClientLevel level, Entity camera, Vec3 eye, DeltaTracker delta,
                           SubmitNodeCollector collector, Map<BlockPos, BlockDraw> blocks) {
        PoseStack poseStack = new PoseStack();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = eye;
        for (BlockPos pos : level.blockPositions()) {
            BlockState block = level.getBlockState(pos);
            List<BlockStateModelPart> parts = new ArrayList<>();
            minecraft.getModelManager().getBlockStateModelSet().get(block).collectParts(level, pos, block, RandomSource.create(pos.asLong()), parts);
            IntList tints = new IntArrayList();
            IClientBlockExtensions extensions = blockExtensions.get(block.getBlock());
            if (extensions != null) extensions.collectDynamicTintValues(block, level, pos, tints);
            if (tints.isEmpty()) {
                for (BlockTintSource source : minecraft.getBlockColors().getTintSources(block)) tints.add(source.colorInWorld(block, level, pos));
            }
            blocks.put(pos, new BlockDraw(parts, tints));
            BlockEntity entity = level.getBlockEntity(pos);
            BlockEntityRenderer renderer = entity == null ? null : builtRenderers.get(entity.getType());
            if (renderer != null && renderer.shouldRender(entity, eye)) {
                BlockEntityRenderState entityState = renderer.createRenderState();
                renderer.extractRenderState(entity, entityState, delta.getGameTimeDeltaPartialTick(false), eye, null);
                renderer.submit(entityState, poseStack, collector, state.cameraRenderState);
            }
        }
        for (Player player : level.players()) {
            if (player instanceof AbstractClientPlayer body && (body != camera || minecraft.options.getCameraType() != CameraType.FIRST_PERSON)) {
                // Every player is drawn with the wide model here, where the game chooses the
                // renderer by the player's skin model type.
                playerRenderers.get(PlayerModelType.WIDE).render(body, avatarModifiers, poseStack, collector);
            }
        }
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level, new Camera(eye), delta, state));
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, poseStack, collector));
    }

    /** The block the camera entity looks at within its reach: the first sample of its line of sight inside a block's shape. */
    private static HitResult pick(ClientLevel level, Entity camera) {
        double reach = camera instanceof Player player ? player.blockInteractionRange() : 4.5;
        Vec3 eye = camera.getEyePosition();
        Vec3 look = view(camera);
        // The reported face is the one facing back along the look direction, where the game
        // reports the face the ray actually enters.
        Direction face = Direction.getApproximateNearest((float) -look.x, (float) -look.y, (float) -look.z);
        // The line of sight is sampled every 0.02 blocks rather than traced exactly as the game
        // does. A hit is the first sample inside a shape, and entities are never picked. For
        // example, with a 4.5 reach the loop tests 226 points from t = 0 to about 4.5.
        for (double t = 0; t <= reach; t += 0.02) {
            Vec3 at = eye.add(look.scale(t));
            BlockPos pos = BlockPos.containing(at);
            Vec3 inside = at.subtract(Vec3.atLowerCornerOf(pos));
            for (AABB box : level.getBlockState(pos).getShape(level, pos).toAabbs()) {
                if (box.contains(inside)) return new BlockHitResult(at, face, pos, false);
            }
        }
        Vec3 end = eye.add(look.scale(reach));
        return BlockHitResult.miss(end, face, BlockPos.containing(end));
    }

    /** The unit vector an entity looks along: yaw 0 faces +z, positive pitch looks down. */
    private static Vec3 view(Entity entity) {
        float yaw = entity.getYRot() * Mth.DEG_TO_RAD;
        float pitch = entity.getXRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    /** A block as the frame drew it: its model's parts and the tint value of each tint index. */
    public record BlockDraw(List<BlockStateModelPart> parts, IntList tints) {
    }

    /** What a frame drew: the level's submissions, the blocks, and the GUI. */
    public record Frame(SubmitNodeCollector level, Map<BlockPos, BlockDraw> blocks, GuiGraphicsExtractor gui) {
    }
}
