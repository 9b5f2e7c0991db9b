// Stand-in for the game's BlockEntity, holding only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.model.data.ModelData;

import org.jspecify.annotations.Nullable;

/** Extra data and behaviour of one placed block. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected @Nullable Level level;
    private boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Called by the level when the block's state changes but its entity stays. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Called once the entity is in a level. */
    public void onLoad() {
    }

    /** Called before the block is replaced, while the entity is still in the level. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public void setChanged() {
        // Only tells the level; the game's setChanged also updates the comparator output of
        // neighbours when the block is not air.
        if (level != null) level.blockEntityChanged(worldPosition);
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    public void loadFrom(CompoundTag tag, HolderLookup.Provider registries) {
        loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Reads the item's components when the block is placed from it. */
    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    public final void applyComponentsFromItemStack(net.minecraft.world.item.ItemStack stack) {
        applyImplicitComponents(stack);
    }

    public ModelData getModelData() {
        return ModelData.EMPTY;
    }

    /**
     * Empty in this stub; NeoForge's version asks the client level's model data manager to refresh
     * this entity's data.
     */
    public void requestModelDataUpdate() {
    }
}
