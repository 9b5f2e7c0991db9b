// Stand-in for the game's AvatarRenderer, holding only what this mod calls (and what drawing a player needs).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.common.NeoForge;

/** Draws player-shaped bodies of one skin shape: the body, then its layers. */
public class AvatarRenderer<T extends Avatar & ClientAvatarEntity> implements RenderLayerParent<AvatarRenderState, PlayerModel> {
    private final PlayerModel model;
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();

    public AvatarRenderer(boolean slim) {
        model = new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0), slim), 64, 64).bakeRoot(), slim);
    }

    @Override
    public PlayerModel getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<AvatarRenderState, PlayerModel> layer) {
        return layers.add(layer);
    }

    /** Gathers the entity's state (then the mods' additions to it) and draws it, with the events around. */
    public void render(T entity, List<AvatarRenderStateModifier> modifiers, PoseStack poseStack, SubmitNodeCollector collector) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = entity.getId();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.isInvisible = entity.isInvisible();
        // The stub takes the body turn straight from the entity's yaw with no interpolation
        // between ticks, while the game interpolates the body rotation.
        state.bodyRot = entity.getYRot();
        state.yRot = entity.getYHeadRot() - entity.getYRot();
        state.xRot = entity.getXRot();
        for (AvatarRenderStateModifier modifier : modifiers) modifier.accept(entity, state);
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<LivingEntity, AvatarRenderState, PlayerModel>(state, poseStack)).isCanceled()) return;
        int light = entity.level() instanceof BlockAndTintGetter level ? LevelRenderer.getLightCoords(level, entity.blockPosition()) : 0;
        // Only the layers are submitted, since the stub submits no body model, while the game
        // draws the player model before its layers.
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) layer.submit(poseStack, collector, light, state, state.yRot, state.xRot);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<LivingEntity, AvatarRenderState, PlayerModel>(state, poseStack));
    }
}
