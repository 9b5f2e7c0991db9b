package com.evbenor.alchyx.miniature;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * One creature standing in the alchymical miniature — an entity (or a player) serialized just richly
 * enough to be rebuilt and posed on the client. Built on the server, read back on the client.
 *
 * @param id      the original entity id
 * @param type    what to construct
 * @param x y z   position relative to the gathered volume's minimum corner
 * @param yaw     where the body faces (degrees)
 * @param headYaw where the head points
 * @param pitch   which way the head tilts up or down (degrees)
 * @param baby    whether the model should render as a child
 * @param player  the player's id when this figure is a player; empty for any mob
 * @param name    a player's scoreboard name ({@link net.minecraft.world.entity.Entity#getScoreboardName});
 *                empty for a mob
 */
public record Figure(
        int id,
        EntityType<?> type,
        float x, float y, float z,
        float yaw, float headYaw, float pitch,
        boolean baby,
        Optional<UUID> player,
        String name
) {
    /**
     * Entity types travel as registry ids, so client and server must hold the same entity type
     * registry.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, EntityType<?>> TYPE_CODEC =
            ByteBufCodecs.registry(Registries.ENTITY_TYPE);

    /**
     * A single mob figure: its head faces the same way as its body, it never tilts, and it carries no
     * player.
     */
    public static Figure mob(int id, EntityType<?> type, float x, float y, float z, float yaw, boolean baby) {
        // headYaw copies yaw and pitch is zero, so the head looks straight along the body.
        return new Figure(id, type, x, y, z, yaw, yaw, 0f, baby, Optional.empty(), "");
    }

    /** Gathers up to {@code limit} living, visible entities inside the volume spanning {@code origin}..{@code top}. */
    public static List<Figure> gather(ServerLevel level, BlockPos origin, BlockPos top, int limit) {
        List<Figure> out = new ArrayList<>();
        // Both corner blocks are covered whole, so an entity standing anywhere inside the top
        // block is caught.
        AABB area = AABB.encapsulatingFullBlocks(origin, top);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area)) {
            // Spectators, invisible entities and dying entities are left out of the scene.
            if (living.isSpectator() || living.isInvisible() || !living.isAlive()) continue;
            boolean isPlayer = living instanceof ServerPlayer;
            // Coordinates are kept relative to origin; an entity at x 105.5 with origin x 100 is
            // stored as 5.5.
            out.add(new Figure(
                    living.getId(),
                    living.getType(),
                    (float) (living.getX() - origin.getX()),
                    (float) (living.getY() - origin.getY()),
                    (float) (living.getZ() - origin.getZ()),
                    living.yBodyRot,
                    living.getYHeadRot(),
                    living.getXRot(),
                    living.isBaby(),
                    // Only a player carries an id and a name.
                    isPlayer ? Optional.of(living.getUUID()) : Optional.empty(),
                    isPlayer ? living.getScoreboardName() : ""));
            // The size is checked only after adding, so a limit of zero or less still yields one
            // figure when any entity qualifies.
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** Wire format, mirrored by {@link #read}. */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(id);
        TYPE_CODEC.encode(buf, type);
        buf.writeFloat(x);
        buf.writeFloat(y);
        buf.writeFloat(z);
        buf.writeFloat(yaw);
        buf.writeFloat(headYaw);
        buf.writeFloat(pitch);
        buf.writeBoolean(baby);
        // The presence flag comes before the UUID and name, which are written only for players;
        // read consumes them in this order.
        buf.writeBoolean(player.isPresent());
        if (player.isPresent()) {
            buf.writeUUID(player.get());
            // Sixteen characters at most; a longer name fails the write, and read uses the same
            // bound.
            buf.writeUtf(name, 16);
        }
    }

    public static Figure read(RegistryFriendlyByteBuf buf) {
        int fid = buf.readVarInt();
        EntityType<?> type = TYPE_CODEC.decode(buf);
        float fx = buf.readFloat();
        float fy = buf.readFloat();
        float fz = buf.readFloat();
        float yaw = buf.readFloat();
        float headYaw = buf.readFloat();
        float pitch = buf.readFloat();
        boolean baby = buf.readBoolean();
        boolean isPlayer = buf.readBoolean();
        // Java evaluates arguments left to right, so the UUID is read before the name, matching
        // write.
        return new Figure(fid, type, fx, fy, fz, yaw, headYaw, pitch, baby,
                isPlayer ? Optional.of(buf.readUUID()) : Optional.empty(),
                isPlayer ? buf.readUtf(16) : "");
    }
}
