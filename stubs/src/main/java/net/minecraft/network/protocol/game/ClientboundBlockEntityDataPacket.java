// Stand-in for the game's ClientboundBlockEntityDataPacket, holding only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Carries a block entity's update tag to the client. */
public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(),
                entity.getUpdateTag(entity.getLevel() != null ? entity.getLevel().registryAccess()
                        : net.minecraft.core.HolderLookup.Provider.BUILT_IN));
    }
}
