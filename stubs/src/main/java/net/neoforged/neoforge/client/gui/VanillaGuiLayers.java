// Stand-in for NeoForge's VanillaGuiLayers, holding only what this mod calls.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

/** The ids of the game's own HUD layers. */
public final class VanillaGuiLayers {
    public static final Identifier CAMERA_OVERLAYS = Identifier.withDefaultNamespace("camera_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final Identifier TITLE = Identifier.withDefaultNamespace("title");
    public static final Identifier SUBTITLE_OVERLAY = Identifier.withDefaultNamespace("subtitle_overlay");
    /** The game's layers, bottom first, as the HUD starts before mods add theirs. */
    public static final List<Identifier> ORDER = List.of(CAMERA_OVERLAYS, CROSSHAIR, CHAT, TITLE, SUBTITLE_OVERLAY);

    private VanillaGuiLayers() {
    }
}
