package com.evbenor.alchyx.client.miniature;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.miniature.Figure;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/**
 * Client-side actors for miniatures: entities posed from the reported {@link Figure}s.
 *
 * <p>{@link Puppet} interpolates between reports over four ticks, so movement is smooth. Each puppet
 * keeps a real {@link Entity}, a player if {@link Figure#player()} is present, posed and extracted
 * through the entity render dispatcher.
 */
public final class Puppets {
    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private Puppets() {}

    /** Per-miniature show state, keyed by whatever owner the caller uses. */
    private static final Map<Object, Group> GROUPS = new HashMap<>();

    private static final class Group {
        private List<Figure> seen = List.of();
        private final Map<Integer, Puppet> puppets = new HashMap<>();
    }

    private static final class Puppet {
        private @Nullable Entity entity;
        private boolean broken;
        /** The tick-time pose the current interpolation started from. */
        private float fromX;

        private float fromY;
        private float fromZ;
        private float fromYaw;
        private float fromHeadYaw;

        private float fromPitch;
        /** The latest report, the pose being moved toward. */
        private Figure to;
        /** The tick-time of the latest report. */
        private long since;

        /**
         * A new puppet gets a start time four ticks back, so its progress is already 1 and it
         * stands at its reported pose at once.
         */
        private Puppet(Figure figure, long now) {
            this.to = figure;
            this.since = now - 4L;
            startFrom(figure.x(), figure.y(), figure.z(), figure.yaw(), figure.headYaw(), figure.pitch());
        }

        private void startFrom(float x, float y, float z, float yaw, float headYaw, float pitch) {
            this.fromX = x;
            this.fromY = y;
            this.fromZ = z;
            this.fromYaw = yaw;
            this.fromHeadYaw = headYaw;
            this.fromPitch = pitch;
        }

        /**
         * Interpolation fraction: 0 at the latest report and 1 four ticks later, clamped to that
         * range. With since 100 and tickTime 102.5 it is 0.625, and at 110 it stays 1.
         */
        private float progress(float tickTime) {
            return Mth.clamp((tickTime - since) / 4.0F, 0f, 1f);
        }
    }

    /** One puppet ready for rendering, as returned by {@link #prepare}. */
    public record Prepared(EntityRenderState state, float x, float y, float z) {}

    /** Forgets every miniature. */
    public static void clear() {
        GROUPS.clear();
    }

    /** Folds the reports in, drops miniatures no longer reported and animates the limbs. */
    public static void tick(ClientLevel level, Map<?, List<Figure>> reports) {
        // Owners missing from this tick's reports lose their group and all their puppets.
        GROUPS.keySet().retainAll(reports.keySet());
        long now = level.getGameTime();
        for (Map.Entry<?, List<Figure>> report : reports.entrySet()) {
            Group group = GROUPS.computeIfAbsent(report.getKey(), key -> new Group());
            List<Figure> told = report.getValue();
            // Lists are compared by identity, so only a new list instance is folded in. A list
            // changed in place is not noticed.
            if (told != group.seen) {
                group.seen = told; // a new list: matching puppets carry over, stale ids are dropped
                Map<Integer, Puppet> kept = new HashMap<>();
                for (Figure figure : told) {
                    Puppet puppet = group.puppets.get(figure.id());
                    // A puppet carries over only while its entity type and age stay the same,
                    // because its entity was created from them.
                    if (puppet != null && puppet.to.type() == figure.type() && puppet.to.baby() == figure.baby()) {
                        // Restarting from the pose reached so far avoids a jump when a report
                        // arrives mid-move. At t 0.5 from x 0 toward 2, the new start is x 1.
                        float t = puppet.progress(now); // where it really was, restart from there
                        puppet.startFrom(
                                Mth.lerp(t, puppet.fromX, puppet.to.x()),
                                Mth.lerp(t, puppet.fromY, puppet.to.y()),
                                Mth.lerp(t, puppet.fromZ, puppet.to.z()),
                                Mth.rotLerp(t, puppet.fromYaw, puppet.to.yaw()),
                                Mth.rotLerp(t, puppet.fromHeadYaw, puppet.to.headYaw()),
                                Mth.lerp(t, puppet.fromPitch, puppet.to.pitch()));
                        puppet.to = figure;
                        puppet.since = now;
                    } else {
                        puppet = new Puppet(figure, now); // new, retyped or grown, it starts at its pose
                    }
                    // With duplicate ids the later figure wins, since both share one puppet.
                    kept.put(figure.id(), puppet);
                }
                // Replacing the whole map drops puppets whose ids are no longer reported.
                group.puppets.clear();
                group.puppets.putAll(kept);
            }
            for (Puppet puppet : group.puppets.values()) {
                // The entity stays null until the first prepare, so limbs animate only after a
                // puppet has been shown once.
                if (puppet.entity instanceof LivingEntity living) {
                    float dx = puppet.to.x() - puppet.fromX;
                    float dz = puppet.to.z() - puppet.fromZ;
                    // Horizontal distance over the four interpolation ticks, and zero once
                    // arrived. For dx 3 and dz 4 it is 5 / 4 = 1.25 per tick.
                    float perTick = puppet.progress(now) < 1f
                            ? Mth.sqrt(dx * dx + dz * dz) / 4.0F
                            : 0f;
                    // Speed is scaled by 4 and capped at 1, so 1.25 per tick walks at full swing.
                    living.walkAnimation.update(Math.min(perTick * 4f, 1f), 0.4f, living.isBaby() ? 3f : 1f);
                }
            }
        }
    }

    /** Extracts every puppet of {@code owner} at its interpolated pose. */
    public static List<Prepared> prepare(
            ClientLevel level, Object owner, BlockPos lightPos, float time, float partialTicks) {
        Group group = GROUPS.get(owner);
        if (group == null || group.puppets.isEmpty()) {
            return List.of();
        }
        List<Prepared> prepared = new ArrayList<>(group.puppets.size());
        double x = lightPos.getX() + .5;
        double y = lightPos.getY();
        double z = lightPos.getZ() + .5;
        for (Puppet puppet : group.puppets.values()) {
            // A broken puppet stays skipped until it is replaced by a new id or a retype.
            if (puppet.broken) {
                continue;
            }
            try {
                // The entity belongs to a level, so it is recreated when the level changes.
                if (puppet.entity == null || puppet.entity.level() != level) {
                    puppet.entity = create(level, puppet.to); // created lazily, again after a level change
                }
                Entity entity = puppet.entity;
                if (entity == null) {
                    puppet.broken = true;
                    continue;
                }
                float t = puppet.progress(time);
                float yaw = Mth.rotLerp(t, puppet.fromYaw, puppet.to.yaw());
                float headYaw = Mth.rotLerp(t, puppet.fromHeadYaw, puppet.to.headYaw());
                float pitch = Mth.lerp(t, puppet.fromPitch, puppet.to.pitch());
                // old and current values match, so the renderer doesn't interpolate between them
                entity.setPos(x, y, z);
                entity.xOld = entity.xo = x;
                entity.yOld = entity.yo = y;
                entity.zOld = entity.zo = z;
                entity.setYRot(yaw);
                entity.yRotO = yaw;
                entity.setXRot(pitch);
                entity.xRotO = pitch;
                // Time is truncated, and it drives age-based animations.
                entity.tickCount = (int) time;
                if (entity instanceof LivingEntity living) {
                    living.yBodyRotO = living.yBodyRot = yaw;
                    living.yHeadRotO = living.yHeadRot = headYaw;
                }
                EntityRenderState state = Minecraft.getInstance()
                        .getEntityRenderDispatcher()
                        .extractEntity(entity, partialTicks);
                state.shadowPieces.clear(); // no shadow and no name tag in a miniature
                state.shadowRadius = 0f;
                state.nameTag = null;
                prepared.add(new Prepared(
                        state,
                        Mth.lerp(t, puppet.fromX, puppet.to.x()),
                        Mth.lerp(t, puppet.fromY, puppet.to.y()),
                        Mth.lerp(t, puppet.fromZ, puppet.to.z())));
            } catch (Throwable e) {
                // Any failure marks the puppet broken, so it is logged once instead of failing
                // every frame.
                puppet.broken = true;
                AlchyX.LOGGER.warn("AlchyX: can't show {} in a miniature: {}", EntityType.getKey(puppet.to.type()), e.toString());
            }
        }
        return prepared;
    }

    /**
     * Builds the entity for a figure. A player figure becomes a remote player with that profile id
     * and name. Any other type may come back null, which prepare treats as broken.
     */
    private static @Nullable Entity create(ClientLevel level, Figure figure) {
        if (figure.player().isPresent()) {
            return new RemotePlayer(level, new GameProfile(figure.player().get(), figure.name()));
        }
        Entity entity = figure.type().create(level, EntitySpawnReason.LOAD);
        if (entity instanceof Mob mob) {
            mob.setBaby(figure.baby());
        }
        return entity;
    }
}
