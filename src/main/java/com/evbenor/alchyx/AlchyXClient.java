/*
 * Sets up the client side of the mod, and is constructed only on the client distribution. The
 * constructor adds game-bus listeners for scene walks, screen fades, camera shots, body poses,
 * trailer playback, growth parts, a kept-core tooltip and, when Patchouli is loaded, book hooks.
 * It also fills two static hooks, WalkScenes.clientStart and GrowthPayload.clientReceive, through
 * which common code reaches client code. The annotated static methods are found by
 * @EventBusSubscriber and register client extensions, a block state model codec, the machine
 * screen, GUI layers, a reload listener, render layers, a player render-state modifier and the
 * chamber shell renderer.
 */
package com.evbenor.alchyx;

import com.evbenor.alchyx.client.ChamberShellClientExtensions;
import com.evbenor.alchyx.client.ChamberShellRenderer;
import com.evbenor.alchyx.client.DisguiseModel;
import com.evbenor.alchyx.client.LookMeters;
import com.evbenor.alchyx.client.growth.GrowthParts;
import com.evbenor.alchyx.client.machine.MachineScreen;
import com.evbenor.alchyx.client.scene.BodyOverlays;
import com.evbenor.alchyx.client.scene.BodyPoses;
import com.evbenor.alchyx.client.scene.CameraShots;
import com.evbenor.alchyx.client.scene.SceneWalk;
import com.evbenor.alchyx.client.scene.ScreenFade;
import com.evbenor.alchyx.client.scene.TrailerPlayer;
import com.evbenor.alchyx.client.scene.Trailers;
import com.evbenor.alchyx.compat.patchouli.BookPapersClient;
import com.evbenor.alchyx.compat.patchouli.BookReadingClient;
import com.evbenor.alchyx.growth.GrowthPayload;
import com.evbenor.alchyx.registry.AlchyXRegistries;
import com.evbenor.alchyx.scene.WalkScenes;

import net.minecraft.ChatFormatting;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@Mod(value = AlchyX.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = AlchyX.MODID, value = Dist.CLIENT)
public class AlchyXClient {
    public AlchyXClient() {
        NeoForge.EVENT_BUS.addListener(SceneWalk::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(SceneWalk::onPlayerTickPost);
        NeoForge.EVENT_BUS.addListener(SceneWalk::onRenderFrame);
        NeoForge.EVENT_BUS.addListener(ScreenFade::onClientTick);
        NeoForge.EVENT_BUS.addListener(CameraShots::onClientTick);
        NeoForge.EVENT_BUS.addListener(CameraShots::onCameraDistance);
        NeoForge.EVENT_BUS.addListener(CameraShots::onRenderLayer);
        // Lowest priority: runs after the other listeners of these render events.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BodyPoses::onRenderPre);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BodyPoses::onRenderPost);
        BodyPoses.init();
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onRenderFrame);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onClientTick);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onFov);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onBlockOverlay);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onRenderHand);
        // Highest priority makes this listener run before the other listeners of living-entity
        // rendering.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, TrailerPlayer::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(TrailerPlayer::onRegisterCommands);
        // Client hooks the common side calls without linking client classes.
        WalkScenes.clientStart = SceneWalk::start;
        GrowthPayload.clientReceive = GrowthParts::receive;
        NeoForge.EVENT_BUS.addListener(GrowthParts::onClientTick);
        NeoForge.EVENT_BUS.addListener(GrowthParts::onExtract);
        NeoForge.EVENT_BUS.addListener(GrowthParts::onSubmit);
        // The lambda's declared parameter type is what picks the event the listener receives.
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent event) -> {
            // Shows the upgrade count stored on a kept core.
            CustomData kept = event.getItemStack().get(AlchyXRegistries.KEPT_CORE.get());
            if (kept == null) return;
            // A tag without this key counts as 0, and a count of zero or less adds no line.
            int upgrades = kept.copyTag().getIntOr("alchyx_upgrade_count", 0);
            if (upgrades > 0) {
                // Inserting at min(1, size) puts the line right under the first tooltip line,
                // usually the item name: with three lines it goes in at index 1, and with an empty
                // list at index 0.
                event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                        Component.translatable("tooltip.alchyx.kept_upgrades", upgrades)
                                .withStyle(ChatFormatting.DARK_PURPLE));
            }
        });
        // These listeners use Patchouli classes, so they are registered only when it is loaded.
        if (ModList.get().isLoaded("patchouli")) {
            NeoForge.EVENT_BUS.addListener(BookReadingClient::onScreenInit);
            NeoForge.EVENT_BUS.addListener(BookPapersClient::onClientTick);
            NeoForge.EVENT_BUS.addListener(BookPapersClient::onScreenInit);
        }
    }

    @SubscribeEvent
    static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The one shared INSTANCE supplies the client extensions for every chamber shell block.
        event.registerBlock(ChamberShellClientExtensions.INSTANCE, AlchyXRegistries.CHAMBER_SHELL.get());
    }

    @SubscribeEvent
    static void registerBlockStateModels(RegisterBlockStateModels event) {
        // Registering the codec under DisguiseModel.ID lets block state model files name this
        // model type.
        event.registerModel(DisguiseModel.ID, DisguiseModel.Unbaked.MAP_CODEC);
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        // MachineScreen::new is the factory that opens a screen for each MACHINE_MENU container.
        event.register(AlchyXRegistries.MACHINE_MENU.get(), MachineScreen::new);
    }

    @SubscribeEvent
    static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Each class registers its own layers, so where each layer sits in the GUI is decided
        // inside these methods.
        ScreenFade.onRegisterLayers(event);
        TrailerPlayer.onRegisterLayers(event);
        LookMeters.onRegisterLayers(event);
    }

    @SubscribeEvent
    static void addReloadListeners(AddClientReloadListenersEvent event) {
        // The trailer data loads through a client reload listener, so resource reloads also
        // refresh it.
        Trailers.onAddReloadListeners(event);
    }

    @SubscribeEvent
    static void addLayers(EntityRenderersEvent.AddLayers event) {
        BodyOverlays.onAddLayers(event);
    }

    @SubscribeEvent
    static void registerRenderStateModifiers(RegisterRenderStateModifiersEvent event) {
        // The modifier is called for every avatar entity, but only players get poses and overlays,
        // with poses applied before overlays.
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T entity, AvatarRenderState state) {
                if (entity instanceof Player player) {
                    BodyPoses.apply(player, state);
                    BodyOverlays.apply(player, state);
                }
            }
        });
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ChamberShellRenderer::new is the renderer factory for each chamber shell block entity.
        event.registerBlockEntityRenderer(AlchyXRegistries.CHAMBER_SHELL_BE.get(), ChamberShellRenderer::new);
    }
}
