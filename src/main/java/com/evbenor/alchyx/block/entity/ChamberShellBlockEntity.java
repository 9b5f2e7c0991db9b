package com.evbenor.alchyx.block.entity;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.client.WaveEffects;
import com.evbenor.alchyx.multiblock.CoreTracker;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.model.data.ModelData;
import net.neoforged.neoforge.model.data.ModelProperty;

import org.jspecify.annotations.Nullable;

/** Holds the remembered disguise and the render state of a shell block. */
public class ChamberShellBlockEntity extends BlockEntity {
    /** Model data: the block state the shell is drawn as. */
    public static final ModelProperty<BlockState> DISGUISE = new ModelProperty<>();
    /** Model data: whether the shell is hidden. */
    public static final ModelProperty<Boolean> HIDDEN = new ModelProperty<>();
    /** Model data: the shell's tint. */
    public static final ModelProperty<Integer> TINT = new ModelProperty<>();
    private int tint = 0;
    private boolean hidden = false;
    /** Game time the shell was placed. */
    private long convertedAt = Long.MIN_VALUE / 2;
    /**
     * The last convertedAt the client already played the appearance effects
     * for, so a repeated load does not replay them.
     */
    private long materializedAt = Long.MIN_VALUE;
    /** Packed position of the core that veiled this block, or 0. */
    private long veiledBy = 0;
    /** Client-side hidden flag, set when a veiled shell arrives. */
    private boolean clientHidden = false;
    /** Breaking the shell drops its disguise as an item. */
    private boolean restore = false;
    /** Set while the shell is being restored, which suppresses the drop. */
    private boolean restoring = false;
    /**
     * Never null: the constructor sets a default and loading falls back to the same default.
     */
    private BlockState disguise;
    /** Client-side override of the drawn disguise, or null. */
    private @Nullable BlockState clientLook;

    public ChamberShellBlockEntity(BlockPos pos, BlockState state) {
        super(AlchyXRegistries.CHAMBER_SHELL_BE.get(), pos, state);
        this.disguise = defaultDisguise();
    }

    private static BlockState defaultDisguise() {
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Core cleanup and the item drop happen on the server only.
        if (level == null || level.isClientSide()) return;
        var core = CoreTracker.formedCoreAt(level, pos);
        if (core != null) core.removeConsumedBlocks();
        // markRestoring must be called before removal to stop the drop; the flag is not saved.
        if (restore && !restoring) {
            Block.popResource(level, pos, new ItemStack(disguise.getBlock()));
        }
    }

    /** Campfire smoke for a shell disguised as a lit campfire. */
    public void clientTick() {
        if (level == null || hidden || !CampfireBlock.isLitCampfire(disguise)) return;
        RandomSource random = level.getRandom();
        // About an 11% chance per tick. The loop bound is redrawn on each pass, but only the check
        // at i == 2 can go either way, so each burst is 2 or 3 particles.
        if (random.nextFloat() < 0.11f) {
            for (int i = 0; i < random.nextInt(2) + 2; i++) {
                CampfireBlock.makeParticles(level, worldPosition,
                        disguise.getValue(CampfireBlock.SIGNAL_FIRE), false);
            }
        }
    }

    private @Nullable AABB renderBox;

    public AABB renderBox() {
        // Built once on first use and then reused. It covers one block in every direction, a 3×3×3
        // box.
        if (renderBox == null) renderBox = new AABB(worldPosition).inflate(1.0);
        return renderBox;
    }

    public BlockState getDisguise() {
        return disguise;
    }

    public void setDisguise(BlockState disguise) {
        // A shell is never stored as a disguise. Stone bricks take its place, so looking up a
        // disguise never leads to another shell.
        this.disguise = disguise.getBlock() instanceof ChamberShellBlock ? defaultDisguise() : disguise;
        setChanged();
        BlockState state = getBlockState();
        boolean smoking = !hidden && ChamberShellBlock.smokes(this.disguise);
        // keep the SMOKING flag in step with the new disguise
        if (level != null && !level.isClientSide() && state.hasProperty(ChamberShellBlock.SMOKING)
                && state.getValue(ChamberShellBlock.SMOKING) != smoking) {
            // Only the server changes the block state; clients receive it through the block
            // update.
            level.setBlock(worldPosition, state.setValue(ChamberShellBlock.SMOKING, smoking),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        if (level != null) {
            // Pushes the update packet so clients pick up the new disguise.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Client side: draw the shell as {@code look}, or as its own disguise when null. */
    public void setClientLook(@Nullable BlockState look) {
        // An unchanged look returns early, avoiding a needless re-render.
        if (level == null || !level.isClientSide() || Objects.equals(look, clientLook)) return;
        clientLook = look;
        requestModelDataUpdate();
        // UPDATE_IMMEDIATE asks the client to re-render right away.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
    }

    // --- the strike: a piston disguise extends, holds and retracts ---
    /** Game time the current strike began. */
    private long strikeStart = Long.MIN_VALUE / 2;
    public static final int STRIKE_EXTEND_TICKS = 2;
    public static final int STRIKE_HOLD_TICKS = 2;
    public static final int STRIKE_RETRACT_TICKS = 3;
    /**
     * 2 + 2 + 3 = 7 ticks in all.
     */
    public static final int STRIKE_TICKS = STRIKE_EXTEND_TICKS + STRIKE_HOLD_TICKS + STRIKE_RETRACT_TICKS;

    /** How far out the piston stands, 0..1, {@code elapsed} ticks into the strike. */
    public static float strikeExtension(float elapsed) {
        if (elapsed < 0) return 0.0f;
        // For example, 1 tick in gives 0.5; from 2 up to just under 4 ticks it stays at 1.0.
        if (elapsed < STRIKE_EXTEND_TICKS) return elapsed / STRIKE_EXTEND_TICKS;
        elapsed -= STRIKE_EXTEND_TICKS;
        if (elapsed < STRIKE_HOLD_TICKS) return 1.0f;
        elapsed -= STRIKE_HOLD_TICKS;
        // For example, 5 ticks in is 1 tick into the retract, giving 1 - 1/3 ≈ 0.67. From 7 ticks
        // on it is 0.
        if (elapsed < STRIKE_RETRACT_TICKS) return 1.0f - elapsed / STRIKE_RETRACT_TICKS;
        return 0.0f;
    }

    public long getStrikeStart() { return strikeStart; }

    /** Begin a strike: records its start and shows the piston disguise extended. */
    public void startStrike(long gameTime) {
        // only a piston disguise takes a strike
        if (!(disguise.getBlock() instanceof PistonBaseBlock)) return;
        strikeStart = gameTime;
        // The piston shows extended through a normal disguise change, so it is saved and synced
        // like any other.
        setDisguise(disguise.setValue(PistonBaseBlock.EXTENDED, true));
    }

    /** The strike is over: the piston disguise retracts. */
    public void endStrike() {
        // Only retracts a piston that is actually extended, sparing a redundant update.
        if (disguise.getBlock() instanceof PistonBaseBlock
                && disguise.getValue(PistonBaseBlock.EXTENDED)) {
            setDisguise(disguise.setValue(PistonBaseBlock.EXTENDED, false));
        }
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int tint) {
        this.tint = tint;
        setChanged();
    }

    public boolean isRestore() {
        return restore;
    }

    /** Records the packed position of the veiling core (0 for none). */
    public void markVeiled(long corePos) {
        // Does not call setChanged itself; in place, the setters that follow do.
        this.veiledBy = corePos;
    }

    public long getConvertedAt() {
        return convertedAt;
    }

    public long getVeiledBy() {
        return veiledBy;
    }

    public boolean isClientHidden() {
        return clientHidden;
    }

    /** Client side: hide or show the shell. */
    public void setClientHidden(boolean hide) {
        if (level == null || !level.isClientSide() || clientHidden == hide) return;
        clientHidden = hide;
        requestModelDataUpdate();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
    }

    public void markConverted(long gameTime) {
        this.convertedAt = gameTime;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
        setChanged();
    }

    public void markRestoring() {
        this.restoring = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChanged();
    }

    public ModelData getModelData() {
        // The client-side look takes precedence over the stored disguise. The shell counts as
        // hidden if either flag is set.
        return ModelData.builder().with(DISGUISE, clientLook != null ? clientLook : disguise)
                .with(HIDDEN, hidden || clientHidden).with(TINT, tint).build();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("disguise", BlockState.CODEC, disguise);
        output.putLong("strikeStart", strikeStart);
        output.putBoolean("hidden", hidden);
        output.putBoolean("restore", restore);
        output.putInt("tint", tint);
        output.putLong("convertedAt", convertedAt);
        // Written only when set; loading defaults to 0, so the result is the same.
        if (veiledBy != 0) output.putLong("veiledBy", veiledBy);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.disguise = input.read("disguise", BlockState.CODEC).orElseGet(ChamberShellBlockEntity::defaultDisguise);
        this.strikeStart = input.getLongOr("strikeStart", Long.MIN_VALUE / 2);
        this.hidden = input.getBooleanOr("hidden", false);
        this.restore = input.getBooleanOr("restore", false);
        this.tint = input.getIntOr("tint", 0);
        // Defaults of Long.MIN_VALUE / 2 keep "gameTime - convertedAt" from overflowing. With
        // Long.MIN_VALUE itself the difference would wrap negative and pass the "<= 3" check.
        this.convertedAt = input.getLongOr("convertedAt", Long.MIN_VALUE / 2);
        this.veiledBy = input.getLongOr("veiledBy", 0L);
        // client only: play the appearance once, and only for a shell placed
        // within the last 3 ticks
        if (level != null && level.isClientSide() && materializedAt != convertedAt
                && level.getGameTime() - convertedAt <= 3) {
            // Recorded before the effects play, so a later load carrying the same convertedAt does
            // not replay them.
            materializedAt = convertedAt;
            if (veiledBy != 0 && !hidden) {
                // A newly veiled shell starts hidden on the client.
                clientHidden = true;
                // puff unless the veiling core says otherwise
                if (!(level.getBlockEntity(BlockPos.of(veiledBy)) instanceof MultiblockCoreBlockEntity core)
                        || core.veilPuffs()) {
                    WaveEffects.phaseOut(level, worldPosition);
                }
            }
        }
        if (level != null && level.isClientSide()) {
            // Every client load refreshes the model data, because the disguise, hidden flag or
            // tint may have changed.
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the same fields as a save, so the client runs the loadAdditional
        // above.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
