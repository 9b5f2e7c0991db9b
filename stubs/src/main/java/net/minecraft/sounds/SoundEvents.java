// Stand-in for the game's SoundEvents, holding only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** The vanilla sounds the mod plays. */
public final class SoundEvents {
    /**
     * These constants are bare id records that nothing registers, whereas the game's SoundEvents
     * entries are registered in the sound event registry.
     */
    public static final SoundEvent AMETHYST_BLOCK_BREAK = new SoundEvent(Identifier.withDefaultNamespace("amethyst_block.break"));
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent(Identifier.withDefaultNamespace("amethyst_block.chime"));
    public static final SoundEvent AMETHYST_BLOCK_PLACE = new SoundEvent(Identifier.withDefaultNamespace("amethyst_block.place"));
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent(Identifier.withDefaultNamespace("amethyst_block.resonate"));
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent(Identifier.withDefaultNamespace("beacon.activate"));
    public static final SoundEvent BEACON_DEACTIVATE = new SoundEvent(Identifier.withDefaultNamespace("beacon.deactivate"));
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent(Identifier.withDefaultNamespace("beacon.power_select"));
    public static final SoundEvent END_PORTAL_FRAME_FILL = new SoundEvent(Identifier.withDefaultNamespace("end_portal_frame.fill"));
    public static final SoundEvent PISTON_EXTEND = new SoundEvent(Identifier.withDefaultNamespace("piston.extend"));
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent(Identifier.withDefaultNamespace("player.levelup"));
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));
    public static final SoundEvent STONE_PLACE = new SoundEvent(Identifier.withDefaultNamespace("stone.place"));
    public static final SoundEvent STONE_BREAK = new SoundEvent(Identifier.withDefaultNamespace("stone.break"));

    private SoundEvents() {
    }
}
