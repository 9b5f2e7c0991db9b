package com.evbenor.alchyx.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Textures drawn over a player's body on shells around the skin. Overlays are collected from the
 * registered sources every frame and drawn by {@link Layer}.
 *
 * <p>A shell is a plain player mesh inflated by one more {@code 0.015} step per ring.
 */
public final class BodyOverlays {
  /**
   * Holds only static state and helpers; never instantiated.
   */
  private BodyOverlays() {}

  /**
   * One overlay over the body.
   *
   * @param texture where it is painted from
   * @param argb     tint, multiplying the texture
   * @param glowing  whether it is drawn emissive
   * @param shell    which ring out from the skin; higher rings sit outside lower ones
   */
  public record Overlay(Identifier texture, int argb, boolean glowing, int shell) {}

  /** Something that contributes overlays for a player. */
  public interface Source {
    void collect(Player player, float partialTick, List<Overlay> out);
  }

  /**
   * Sources may be added while a frame iterates; the loop works on a snapshot, so a new source
   * takes effect next frame.
   */
  private static final List<Source> SOURCES = new CopyOnWriteArrayList<>();
  private static final ContextKey<List<Overlay>> OVERLAYS =
      new ContextKey<>(Identifier.fromNamespaceAndPath("alchyx", "body_overlays"));

  private static final int SHELLS = 4;
  private static final float STEP = 0.015F;

  public static void register(Source source) {
    SOURCES.add(source);
  }

  /**
   * Each source appends to one shared list, so overlays draw in registration order. With no
   * sources the state gets no overlay data at all, and the layer treats that like an empty list.
   */
  public static void apply(Player player, AvatarRenderState state) {
    if (SOURCES.isEmpty()) {
      return;
    }
    List<Overlay> out = new ArrayList<>();
    float partial =
        Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    for (Source source : SOURCES) {
      source.collect(player, partial, out);
    }
    // An empty result is stored as the immutable empty list, not the growable one.
    state.setRenderData(OVERLAYS, out.isEmpty() ? List.of() : out);
  }

  /** Draws the overlays — four rings of shell, each sitting a {@code 0.015} step further out. */
  public static final class Layer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final PlayerModel[] shells = new PlayerModel[SHELLS];

    public Layer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, boolean slim) {
      super(parent);
      // Ring i is inflated by STEP * (i + 1): ring 0 by 0.015, ring 3 by 0.06. Every ring sits
      // outside the skin itself.
      for (int i = 0; i < SHELLS; i++) {
        MeshDefinition mesh = PlayerModel.createMesh(new CubeDeformation(STEP * (i + 1)), slim);
        // 64x64 is the texture size these meshes are laid out for; an overlay texture must use the
        // player skin's layout.
        shells[i] = new PlayerModel(LayerDefinition.create(mesh, 64, 64).bakeRoot(), slim);
      }
    }

    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        AvatarRenderState state,
        float yRot,
        float xRot) {
      List<Overlay> overlays = state.getRenderData(OVERLAYS);
      // Invisible players get no overlays even when sources supplied some.
      if (overlays == null || overlays.isEmpty() || state.isInvisible) {
        return;
      }
      for (Overlay overlay : overlays) {
        // Out-of-range rings are clamped rather than rejected: a shell of -2 draws on ring 0, and
        // 9 draws on ring 3.
        PlayerModel model = shells[Math.clamp(overlay.shell(), 0, SHELLS - 1)];
        RenderType type =
            overlay.glowing()
                ? RenderTypes.entityTranslucentEmissive(overlay.texture())
                : RenderTypes.entityTranslucent(overlay.texture());
        collector.submitModel(
            model, state, poseStack, type, light, OverlayTexture.NO_OVERLAY, overlay.argb(), null, 0, null);
      }
    }
  }

  public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
    // One layer per skin model type, so slim players get slim-armed shells.
    for (PlayerModelType skin : event.getSkins()) {
      AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
      if (renderer != null) {
        renderer.addLayer(new Layer(renderer, skin == PlayerModelType.SLIM));
      }
    }
  }
}
