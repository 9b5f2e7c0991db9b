/*
 * Boots the client game and checks what the client side registered. These are a screen for the
 * machine menu, the GUI layers and their order, the trailers reload listener, the shell's block
 * entity renderer, the disguise model type and the shell's client extensions. It then adds a body
 * overlay provider, switches to third person and checks that a drawn frame used the overlay's
 * translucent render type.
 */
package com.evbenor.alchyx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.client.ChamberShellClientExtensions;
import com.evbenor.alchyx.client.DisguiseModel;
import com.evbenor.alchyx.client.machine.MachineScreen;
import com.evbenor.alchyx.client.scene.BodyOverlays;
import com.evbenor.alchyx.client.scene.TrailerPlayer;
import com.evbenor.alchyx.client.scene.Trailers;
import com.evbenor.alchyx.machine.MachineMenu;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.Test;

/** JOBS.md 1, client half: what AlchyXClient registers when the loader constructs it for the client. */
class AlchyXClientTest {
    private static final Identifier SKIN = AlchyX.id("textures/test/overlay.png");
    /**
     * The overlay provider reads this gate and adds its overlay only while it is true, so frames
     * drawn outside the try block below get no overlay from it.
     */
    private static boolean overlaid;

    @Test
    void registersScreenLayersListenerRenderersModelTypeExtensionsAndModifiers() {
        TestGame game = TestGame.start();
        GameRenderer renderer = game.minecraft.gameRenderer;

        // The extra data carries a block position, as a core sends it when it opens a menu. ZERO
        // is enough here because only the class of the created screen is checked.
        RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extra.writeBlockPos(BlockPos.ZERO);
        MachineMenu menu = new MachineMenu(1, game.minecraft.player.getInventory(), extra);
        assertInstanceOf(MachineScreen.class, MenuScreens.create(menu, game.minecraft.player.getInventory(), Component.literal("m")));

        List<Identifier> layers = game.minecraft.gui.layers.stream().map(Gui.Layer::id).toList();
        // The look_meters layer must sit directly after the crosshair: its index must be the
        // crosshair's index plus one.
        assertEquals(layers.indexOf(VanillaGuiLayers.CROSSHAIR) + 1, layers.indexOf(AlchyX.id("look_meters")));
        assertTrue(layers.containsAll(List.of(AlchyX.id("scene_fade"), TrailerPlayer.LAYER)));
        assertNotNull(Trailers.get(Identifier.parse("test:tour")), "the trailers reload listener read the assets");
        assertTrue(renderer.blockEntityRenderers.containsKey(AlchyXRegistries.CHAMBER_SHELL_BE.get()));
        assertTrue(BlockStateModel.Unbaked.CUSTOM_TYPES.containsKey(DisguiseModel.ID));
        assertSame(ChamberShellClientExtensions.INSTANCE, renderer.blockExtensions.get(AlchyXRegistries.CHAMBER_SHELL.get()));

        // The render state modifier hands overlays to the player's state, and the added layer submits them.
        BodyOverlays.register((player, partial, out) -> {
            if (overlaid) out.add(new BodyOverlays.Overlay(SKIN, -1, false, 0));
        });
        // In first person the local player's body is not drawn, so there would be no player render
        // state to carry the overlay.
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        overlaid = true;
        // The gate is set just before the frame, and finally resets it and the camera even if the
        // assertion fails, so later frames on the shared client stay plain.
        try {
            assertTrue(game.frame(0, 0).level().models.contains(RenderTypes.entityTranslucent(SKIN)));
        } finally {
            overlaid = false;
            game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
