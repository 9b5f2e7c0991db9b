/*
 * Exercises the client effect helpers an addon can call, checked through what they submit, draw or
 * return. The first test calls the rift, ring wall, tear and vortex helpers directly into fresh
 * collectors or a vertex counter. The second places blocks and ticks the game to see near-looks,
 * rifts on a corrupted vault, guided particle streams, wave effects and growth-part landings. The
 * third registers a body pose, an overlay and a humanoid pose hook and reads them back from a
 * drawn player and a baked model. The last asks the world for a multiblock preview look, an
 * enclosed room and a step path around or through a wall.
 */
package com.evbenor.alchyx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.client.growth.GrowthParts;
import com.evbenor.alchyx.client.scene.BodyOverlays;
import com.evbenor.alchyx.client.scene.BodyPoses;
import com.evbenor.alchyx.growth.GrowthPayload;
import com.evbenor.alchyx.multiblock.Enclosure;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.PreviewLooks;
import com.evbenor.alchyx.util.StepPath;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** JOBS.md 29: the client effects an addon calls, on the stand-in client, seen in what was drawn or returned. */
class ClientEffectsTest {
    /**
     * The rim texture serves twice: as the first layer a rift submits, and in the second test as
     * the marker that a rift was drawn at all.
     */
    private static final Identifier RIM = AlchyX.id("textures/misc/corruption_rift_rim.png");

    @Test
    void theDrawingHelpersWriteTheirLayers() {
        TestGame.start();
        PoseStack pose = new PoseStack();
        SubmitNodeCollector open = new SubmitNodeCollector();
        // The 0.5F argument is the point between two stages; the later calls with 0.1F and 0 show
        // the fading-in and closed cases.
        RiftDecal.submit(pose, open, new CameraRenderState(), 1, 2, 0.5F, 0xFF00FF);
        assertEquals(List.of(RenderTypes.entityTranslucent(RIM), RenderTypes.endPortal(),
                RenderTypes.entityTranslucentEmissive(AlchyX.id("textures/misc/corruption_rift_glow.png"))), types(open), "rim, void and glow");
        // At 8 vertices per quad drawn in both windings, the count the band and tear checks also
        // use, 16 vertices means two rim quads.
        assertEquals(16, open.custom.getFirst().vertices(), "half way between two stages, both rim tiles show");
        SubmitNodeCollector opening = new SubmitNodeCollector();
        RiftDecal.submit(pose, opening, new CameraRenderState(), 1, 2, 0.1F, 0xFF00FF);
        assertFalse(types(opening).contains(RenderTypes.endPortal()), "no void while fading in");
        SubmitNodeCollector closed = new SubmitNodeCollector();
        RiftDecal.submit(pose, closed, new CameraRenderState(), 1, 2, 0, 0xFF00FF);
        // At 0 nothing is submitted at all, not even the rim.
        assertEquals(List.of(), closed.custom);

        // A one-element array is used so the anonymous consumer below can increment a count that
        // the test can still read.
        int[] vertices = {0};
        VertexConsumer counting = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose at, float x, float y, float z) {
                vertices[0]++;
                return this;
            }
        };
        // 16 segments at 8 vertices each give 128. The counter is not reset, so the second call
        // with height 0 must leave it at 128, meaning it added nothing.
        RingWall.band(pose.last(), counting, 2, 1, 0, 4, 16, -1);
        assertEquals(16 * 8, vertices[0], "16 segments, both windings");
        RingWall.band(pose.last(), counting, 2, 0, 0, 4, 16, -1);
        assertEquals(16 * 8, vertices[0], "no height, no band");

        Identifier picture = id("textures/tear.png");
        SubmitNodeCollector tear = new SubmitNodeCollector();
        // The first stage has no hole texture and the second has one; the output holds the
        // end-portal hole pass before that stage's picture.
        Tear.submit(pose, tear, List.of(new Tear.Stage(picture, null), new Tear.Stage(picture, id("textures/hole.png"))), 1, 1, 0, false);
        assertEquals(List.of(RenderTypes.endPortal(), RenderTypes.entityTranslucentEmissive(picture)), types(tear), "the open stage's hole, then its picture");
        assertEquals(2 * 8, tear.custom.getFirst().vertices(), "the mask's two rows, both windings");

        Vortex.Layer back = new Vortex.Layer(id("textures/back.png"), 10, 1);
        Vortex.Layer front = new Vortex.Layer(id("textures/front.png"), -20, 1.5F);
        SubmitNodeCollector vortex = new SubmitNodeCollector();
        // The list expected from both layers, back then front, repeated once per face, shows each
        // face drawing every layer in list order.
        Vortex.submit(pose, vortex, List.of(back, front), 0, 1, 1, 1, -1);
        RenderType b = RenderTypes.entityTranslucent(back.texture());
        RenderType f = RenderTypes.entityTranslucent(front.texture());
        assertEquals(List.of(b, f, b, f), types(vortex), "each layer on both faces");
    }

    @Test
    void effectsFollowTheWorldAroundThePlayer() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        ClientLevel client = game.minecraft.level;
        level.setBlock(new BlockPos(2, 64, 0), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The rule applies only on the client level and only to gold blocks, drawing them with the
        // iron block's look; the two ticks after it let the client pick it up.
        NearLook.register(NearLook.Rule.texture(here -> here == client, state -> state.is(Blocks.GOLD_BLOCK),
                Blocks.IRON_BLOCK::defaultBlockState, 2, 6));
        game.tick(2);
        // The iron texture comes from the block atlas, so the check looks for any custom draw on
        // `textures/atlas/blocks.png` that carries vertices.
        assertTrue(game.frame(0, 0).level().custom.stream().anyMatch(c -> c.type().texture() != null
                && c.type().texture().getPath().equals("textures/atlas/blocks.png") && c.vertices() > 0), "the gold block's faces show the rule's texture");

        BlockPos core = new BlockPos(0, 65, 6);
        level.setBlock(core.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        game.tick(5);
        RenderType rim = RenderTypes.entityTranslucent(RIM);
        // After the vault core forms over its stone bricks, no draw uses the rim type, because
        // nothing has corrupted it yet.
        assertTrue(types(game.frame(0, 0).level()).stream().noneMatch(rim::equals), "no corruption, no rifts");
        Addon.Vault vault = (Addon.Vault) level.getBlockEntity(core);
        // The menu is built straight on the vault block entity, so setting its last slot to a
        // speed item writes into the vault; one tick later rifts appear.
        new Addon.VaultMenu(1, game.player.getInventory(), vault).slots.getLast().set(new ItemStack(Addon.SPEED_1));
        game.tick(1);
        assertTrue(game.frame(0, 0).level().custom.stream().anyMatch(c -> c.type().equals(rim) && c.vertices() > 0), "a corrupted core shows rifts");

        // A new particle type is made so the counts below see only this stream's particles.
        SimpleParticleType trail = new SimpleParticleType();
        GuidedStreams.add(new Vec3(0, 65, 0), new Vec3(4, 65, 0), trail, null, null, 3);
        game.tick(2);
        // Particle counts build up over the ticks: the two strands of three give 6, and the
        // arrival one tick later adds 6 more, for 12.
        assertEquals(6, client.particles.stream().filter(trail::equals).count(), "two strands of three");
        game.tick(1);
        assertEquals(12, client.particles.stream().filter(trail::equals).count(), "and the burst on arrival");

        BlockPos wave = new BlockPos(0, 70, 0);
        // The list is cleared before each wave call, so each check counts only that call's
        // particles.
        client.particles.clear();
        WaveEffects.materialize(client, wave, Blocks.STONE.defaultBlockState(), true);
        assertEquals(List.of(ParticleTypes.END_ROD), client.particles.stream().map(p -> p.getType()).distinct().toList(), "a hidden block gets only its wireframe");
        client.particles.clear();
        WaveEffects.materialize(client, wave, Blocks.STONE.defaultBlockState(), false);
        // 57 particles in all: 48 for the wireframe, 1 flash and 8 puffs, grouped as in the
        // expression.
        assertEquals(12 * 4 + 1 + 8, client.particles.size(), "wireframe, flash and puffs");
        client.particles.clear();
        WaveEffects.phaseOut(client, wave);
        assertEquals(4, client.particles.stream().filter(ParticleTypes.REVERSE_PORTAL::equals).count());

        List<BlockPos> landed = new ArrayList<>();
        // The style pairs a particle supplier with a landing callback that records where each part
        // lands.
        GrowthParts.registerStyle(id("sparks"), new GrowthParts.Style(() -> trail, (at, pos) -> landed.add(pos)));
        GrowthPayload.send(level, GrowthPayload.EMERGE, id("sparks"), core, new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState(), 1);
        // Waiting exactly the payload's flight time is what lets the part land and the callback
        // fire.
        game.tick(GrowthPayload.FLY_TICKS);
        assertEquals(List.of(new BlockPos(3, 64, 3)), landed, "the addon's landing plays where the part lands");
    }

    @Test
    void bodyPosesOverlaysAndHooksReachTheDrawnPlayer() {
        TestGame game = TestGame.start();
        // Third-person view puts the local player's body in the frame, so the overlay can be
        // looked for among drawn models.
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        LocalPlayer me = game.minecraft.player;
        float[] limbs = new float[BodyPoses.LIMBS];
        limbs[BodyPoses.R_ARM_X] = 1.2F;
        List<AvatarRenderState> posed = new ArrayList<>();
        // The pose applies only to the local player and returns null for anyone else. Each render
        // state it sees is kept so the last one can be checked after the frame.
        BodyPoses.register((player, state, partial) -> {
            if (player != me) return null;
            posed.add(state);
            return new BodyPoses.BodyPose(3, 64, 0, 90, 0.2F, 0, limbs);
        });
        Identifier glow = id("textures/glow.png");
        BodyOverlays.register((player, partial, out) -> {
            if (player == me) out.add(new BodyOverlays.Overlay(glow, -1, true, 1));
        });
        assertTrue(game.frame(0, 0).level().models.contains(RenderTypes.entityTranslucentEmissive(glow)), "the overlay is drawn on the body");
        game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // The last state the provider received is the one from the frame drawn just above.
        AvatarRenderState state = posed.getLast();
        assertTrue(BodyPoses.posed(state));
        assertEquals(90, state.bodyRot, "the body faces the pose's yaw");

        List<AvatarRenderState> hooked = new ArrayList<>();
        HumanoidPoses.register((model, seen) -> hooked.add((AvatarRenderState) seen));
        // A fresh player model is baked on a 64 by 64 texture so the hook can be applied to it
        // outside any frame.
        PlayerModel model = new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0), false), 64, 64).bakeRoot(), false);
        HumanoidPoses.apply(model, state);
        // The right arm's x rotation takes the 1.2 value set at `limbs[R_ARM_X]`, and the
        // registered hook is called once with the same state.
        assertEquals(1.2F, model.rightArm.xRot, "the pose's limbs, through the mod's own hook");
        assertEquals(List.of(state), hooked);
    }

    @Test
    void searchesAndLooksAnswerFromTheWorld() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(10, 64, 10);
        level.setBlock(core.above(), Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        // The look is registered after the vault is placed but before the pattern's preview cells
        // are read, and the preview shows the core as gold.
        PreviewLooks.register(Addon.VAULT, state -> Blocks.GOLD_BLOCK.defaultBlockState());
        MultiblockPattern pattern = ((Addon.Vault) level.getBlockEntity(core.above())).pattern();
        assertTrue(pattern.previewCells().stream().anyMatch(cell -> cell.display() != null && cell.display().is(Blocks.GOLD_BLOCK)), "the core is shown with its look");

        // This rings the cell at offset (0, 0, 1) with eight stone blocks on the core's own level,
        // the core cell included, leaving only that one cell open.
        for (int x = -1; x <= 1; x++) {
            for (int z = 0; z <= 2; z++) {
                if (x != 0 || z != 1) level.setBlock(core.offset(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        Enclosure.Found room = Enclosure.find(level, core, state -> state.is(Blocks.STONE), 8, 64);
        // `inside()` gives positions relative to the search start, so the single open cell comes
        // back as (0, 0, 1) and the room's area is 1.
        assertEquals(List.of(new BlockPos(0, 0, 1)), room.inside());
        assertEquals(1, room.width() * room.depth());

        BlockPos start = new BlockPos(20, 64, 0);
        BlockPos goal = start.offset(4, 0, 0);
        // A five-block stone floor runs under the path, and a wall two blocks high stands at
        // offset 2, so the way cannot be walked over.
        for (int x = 0; x <= 4; x++) level.setBlock(start.offset(x, -1, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos wall = start.offset(2, 0, 0);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(wall.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertNull(StepPath.find(level, start, goal, 8, 500, pos -> false, 20), "the wall stops a walker");
        // Allowing every block with the wall's x lets the path pass the wall. The step onto the
        // wall cell is marked `true`, and the last step lands on the goal.
        List<StepPath.Step> steps = StepPath.find(level, start, goal, 8, 500, pos -> pos.getX() == wall.getX(), 20);
        assertEquals(goal, steps.getLast().at());
        assertTrue(steps.contains(new StepPath.Step(wall, true)), "the way leads through the allowed block");
    }

    /**
     * Test ids use their own "effects" namespace, keeping them apart from the mod's ids.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("effects", path);
    }

    /**
     * Returns the render types of the collector's custom submissions in the order they were
     * submitted.
     */
    private static List<RenderType> types(SubmitNodeCollector collector) {
        return collector.custom.stream().map(SubmitNodeCollector.Custom::type).toList();
    }
}
