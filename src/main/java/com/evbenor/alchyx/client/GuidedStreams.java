/*
 * Queues particle streams through add and moves them along once per client tick in onClientTick.
 * Each tick every stream ages by one and draws two spiralling strands at its eased head. Every
 * fourth tick it can also scatter path particles along the straight line. When its age reaches its
 * tick count it bursts at the target, plays its landing sound if it has one, and is removed.
 * Particle counts follow the configured particle scale. Streams are dropped when there is no level
 * and stand still while the game is paused.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyXClientConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

/** Particle streams that travel between two points over a number of ticks, ending in a burst and an optional sound. */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class GuidedStreams {
    private GuidedStreams() {}

    /**
     * side and up are unit vectors at right angles to the direction of travel, used as the axes
     * the strands circle around.
     */
    private static final class Stream {
        final Vec3 from;
        final Vec3 to;
        final Vec3 side;
        final Vec3 up;
        final ParticleOptions trail;
        final @Nullable ParticleOptions path;

        Stream(Vec3 from, Vec3 to, ParticleOptions trail, @Nullable ParticleOptions path, @Nullable SoundEvent landing, int ticks) {
            this.from = from;
            this.to = to;
            this.trail = trail;
            this.path = path;
            this.landing = landing;
            // At least one tick, so age / ticks never divides by zero and each stream ends after
            // one tick or more.
            this.ticks = Math.max(1, ticks);
            Vec3 dir = to.subtract(from).normalize();
            // Crossing with the x axis when travel is nearly vertical avoids a near-zero cross
            // product against the y axis.
            Vec3 across = dir.cross(Math.abs(dir.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).normalize();
            side = across;
            up = dir.cross(across).normalize();
        }

        /** Position along the stream with smoothstep easing. */
        Vec3 at(float t) {
            // Smoothstep 3t² - 2t³: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5, so the head
            // starts and ends slowly.
            float e = t * t * (3.0f - 2.0f * t);
            return from.lerp(to, e);
        }

        final @Nullable SoundEvent landing;
        final int ticks;
        int age = 0;
    }

    private static final List<GuidedStreams.Stream> STREAMS = new ArrayList<>();

    public static void add(Vec3 from, Vec3 to, ParticleOptions trail, @Nullable ParticleOptions path, @Nullable SoundEvent landing, int ticks) {
        STREAMS.add(new GuidedStreams.Stream(from, to, trail, path, landing, ticks));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            STREAMS.clear();
        } else if (!minecraft.isPaused() && !STREAMS.isEmpty()) {
            RandomSource random = level.getRandom();
            float amount = AlchyXClientConfig.particleScale();
            Iterator<GuidedStreams.Stream> it = STREAMS.iterator();
            while (it.hasNext()) {
                GuidedStreams.Stream stream = it.next();
                stream.age++;
                // With ticks = 20 and age = 5, t is 0.25.
                float t = Mth.clamp((float) stream.age / stream.ticks, 0.0f, 1.0f);
                // Points per strand: a scale of 1 or more gives 3, 0.4 up to 1 gives 2, and below
                // 0.4 gives 1.
                int behind = amount >= 1.0f ? 3 : amount >= 0.4f ? 2 : 1;
                // Two strands spiralling around the head, half a turn apart.
                for (int k = 0; k < 2; k++) {
                    for (int i = 0; i < behind; i++) {
                        // Each trailing point lags 0.03 further behind the head along the path,
                        // stopping at the start.
                        Vec3 p = stream.at(Math.max(0.0f, t - i * 0.03f));
                        // The angle turns 0.9 radians a tick, trailing points sit 0.5 radians
                        // behind, and the second strand is offset by π.
                        double angle = stream.age * 0.9 - i * 0.5 + k * Math.PI;
                        double r = 0.14;
                        Vec3 q = p.add(stream.side.scale(Math.cos(angle) * r)).add(stream.up.scale(Math.sin(angle) * r));
                        level.addParticle(stream.trail, q.x, q.y, q.z, 0.0, 0.0, 0.0);
                    }
                }

                // Path particles need a path option, every fourth tick and a scale of at least
                // 0.4; they are spaced one block apart at full scale and two otherwise.
                if (stream.path != null && stream.age % 4 == 0 && amount >= 0.4f) {
                    double length = stream.from.distanceTo(stream.to);
                    double step = amount >= 1.0f ? 1.0 : 2.0;
                    for (double d = 0.0; d < length; d += step) {
                        // Each point sits at d plus up to half a block of jitter, taken as a
                        // fraction of the length.
                        Vec3 p = stream.from.lerp(stream.to, (d + random.nextDouble() * 0.5) / Math.max(0.01, length));
                        level.addParticle(stream.path, p.x, p.y, p.z, 0.0, 0.0, 0.0);
                    }
                }

                if (stream.age >= stream.ticks) {
                    // A scale of 1 gives 6 burst particles and 0.5 gives 3; a scale that rounds to
                    // 0 still gives 1.
                    int burst = Math.max(1, Math.round(6.0f * amount));
                    for (int i = 0; i < burst; i++) {
                        level.addParticle(stream.trail, stream.to.x, stream.to.y, stream.to.z, (random.nextDouble() - 0.5) * 0.1, (random.nextDouble() - 0.5) * 0.1, (random.nextDouble() - 0.5) * 0.1);
                    }

                    if (stream.landing != null) {
                        // Played at half volume with a pitch between 0.8 and 1.1.
                        level.playLocalSound(stream.to.x, stream.to.y, stream.to.z, stream.landing, SoundSource.BLOCKS, 0.5f, 0.8f + random.nextFloat() * 0.3f, false);
                    }

                    // Removing through the iterator lets finished streams leave the list during
                    // the loop without a ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }
}
