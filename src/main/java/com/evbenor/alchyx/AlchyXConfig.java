/*
 * Holds the common config, whose one option decides where machine messages go. tellNearby reads
 * that option through machineMessages and sends the message to every player in the level within
 * the given range. Before the config is loaded, machineMessages answers ACTION_BAR.
 */
package com.evbenor.alchyx;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common options.
 */
public final class AlchyXConfig {
    private AlchyXConfig() {
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.EnumValue<Where> MACHINE_MESSAGES;
    public static final ModConfigSpec SPEC;

    static {
        BUILDER.comment("Where machines tell nearby players what they do (forming, formed, broken, growing, a tier grown...).")
                .push("messages");
        MACHINE_MESSAGES = BUILDER.comment("ACTION_BAR: a line over the hotbar that fades (default). CHAT: in the chat. OFF: not at all.")
                .defineEnum("machine", Where.ACTION_BAR);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    public enum Where {ACTION_BAR, CHAT, OFF}

    public static Where machineMessages() {
        try {
            return MACHINE_MESSAGES.get();
        } catch (IllegalStateException notLoaded) {
            return Where.ACTION_BAR;
        }
    }

    /** Sends a machine's message to the players within range, where the config says. */
    public static void tellNearby(ServerLevel level, Vec3 center, double range, Component message) {
        Where where = machineMessages();
        if (where == Where.OFF) return;
        for (ServerPlayer player : level.players()) {
            // Comparing squared distances avoids a square root: with range 8 the limit is 64, so a
            // player at squared distance 50 gets the message.
            if (player.distanceToSqr(center) <= range * range) {
                // The boolean selects overlay display: true puts the message over the hotbar, and
                // false puts it in chat.
                player.sendSystemMessage(message, where == Where.ACTION_BAR);
            }
        }
    }
}
