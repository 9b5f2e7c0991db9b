// Stand-in for NeoForge's BlockCapability, holding only what this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Something a block can offer (a handler {@code T}) for a context {@code C} such as the side
 * asked from. Keeps the providers registered through {@link RegisterCapabilitiesEvent}.
 */
public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<Block, List<BlockProvider<T, C>>> byBlock = new HashMap<>();
    private final Map<BlockEntityType<?>, List<EntityProvider<BlockEntity, C, T>>> byType = new HashMap<>();

    BlockCapability(Identifier name) {
        this.name = name;
    }

    void addBlock(Block block, BlockProvider<T, C> provider) {
        byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addType(BlockEntityType<BE> type, EntityProvider<? super BE, C, T> provider) {
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add((EntityProvider<BlockEntity, C, T>) provider);
    }

    /** Asks the block's providers first, then those of its block entity's type; the first answer wins. */
    public @Nullable T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity entity, C context) {
        for (BlockProvider<T, C> provider : byBlock.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, entity, context);
            if (found != null) return found;
        }
        if (entity == null || entity.isRemoved()) return null;
        for (EntityProvider<BlockEntity, C, T> provider : byType.getOrDefault(entity.getType(), List.of())) {
            T found = provider.getCapability(entity, context);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability{" + name + "}";
    }

    /** Offers a capability for a block. */
    @FunctionalInterface
    public interface BlockProvider<T, C> {
        @Nullable T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }

    /** Offers a capability for a block entity. */
    @FunctionalInterface
    public interface EntityProvider<O, C, T> {
        @Nullable T getCapability(O object, C context);
    }
}
