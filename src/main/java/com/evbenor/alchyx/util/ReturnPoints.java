/*
 * Saves a player's current dimension, position and yaw as a compound under a chosen key in their
 * persistent data, and later teleports them back there. The has and forget methods check for and
 * remove that entry. sendBack consumes the entry as it reads it, so each kept spot can be returned
 * to once. If there is no usable entry, it sends the player to the overworld spawn instead.
 */
package com.evbenor.alchyx.util;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Named spots a player keeps in their persistent data, to be sent back to later. */
public final class ReturnPoints {

    private ReturnPoints() {
    }

    public static void keep(ServerPlayer player, String key) {
        CompoundTag where = new CompoundTag();
        where.putString("dim", player.level().dimension().identifier().toString());
        where.putDouble("x", player.getX());
        where.putDouble("y", player.getY());
        where.putDouble("z", player.getZ());
        where.putFloat("yaw", player.getYRot());
        player.getPersistentData().put(key, where);
    }

    public static boolean has(ServerPlayer player, String key) {
        return player.getPersistentData().contains(key);
    }

    public static void forget(ServerPlayer player, String key) {
        player.getPersistentData().remove(key);
    }

    /**
     * Send the player to the spot they kept, or to the overworld spawn if none was
     * kept, its dimension is gone, or it is {@code never}.
     */
    public static void sendBack(ServerPlayer player, String key, @Nullable ResourceKey<Level> never) {
        // Without a server, nothing happens and the entry is left in place.
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // A missing key gives an empty compound, which leads to the spawn branch. The entry is
        // removed before teleporting, so a second call falls back to spawn.
        CompoundTag where = player.getPersistentData().getCompoundOrEmpty(key);
        player.getPersistentData().remove(key);

        ServerLevel to = null;
        String dim = where.getStringOr("dim", "");
        if (!dim.isEmpty()) {
            to = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)));
        }
        // A null never accepts any loaded dimension. A missing stored coordinate falls back to 0,
        // 64 or 0, and pitch is always reset to 0.
        if (to != null && to.dimension() != never) {
            player.teleportTo(to, where.getDoubleOr("x", 0), where.getDoubleOr("y", 64), where.getDoubleOr("z", 0),
                    Set.of(), where.getFloatOr("yaw", 0), 0, true);
        } else {
            // The spawn block is centred by adding 0.5 on x and z, and the player keeps their
            // current yaw.
            to = server.overworld();
            BlockPos spawn = to.getRespawnData().pos();
            player.teleportTo(to, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(),
                    player.getYRot(), 0, true);
        }
    }
}
