package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyXClientConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class LinkLines {
    private LinkLines() {}

    /** The stack of {@code tool} the player holds in either hand, or null. */
    public static @Nullable ItemStack inHand(LocalPlayer player, Class<? extends Item> tool) {
        // The main hand is checked first, so it wins when both hands hold the tool.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.getItemInHand(hand);
            if (tool.isInstance(s.getItem())) return s;
        }
        return null;
    }

    /**
     * A beam of motes along the segment, capped at {@code most}. The density follows the
     * particle scale setting, and the motes shift one quarter step every {@code driftTicks}
     * game ticks, so larger values drift slower.
     */
    public static void line(ClientLevel level, Vec3 from, Vec3 to, ParticleOptions mote,
                            int most, int driftTicks) {
        Vec3 d = to.subtract(from);
        // About two motes per block, scaled by the setting (floored at 0.25), at least 2 and at
        // most most: a 10-block beam at scale 1 gives 20.
        int count = (int) Math.min(most, Math.max(2, d.length() / 0.5 * Math.max(0.25f, AlchyXClientConfig.particleScale())));
        // Phase runs over [0,1), rising 0.25 per driftTicks ticks; driftTicks 5 at tick 30 gives
        // 0.5. Values below 1 count as 1.
        double phase = (double) level.getGameTime() / Math.max(1, driftTicks) % 4.0 / 4.0;
        for (int i = 0; i < count; i++) {
            double t = (i + phase) / count;
            level.addParticle(mote, from.x + d.x * t, from.y + d.y * t, from.z + d.z * t, 0, 0, 0);
        }
    }
}
