/*
 * Runs the shared lifecycle of a multiblock machine's core block: it checks the surrounding blocks
 * against a pattern, converts them one per tick in a formation wave, announces the finished
 * structure and tears it down again when the layout breaks. serverTick drives everything: it runs
 * updateStructure when a check was requested or every RECHECK_INTERVAL ticks, then either advances
 * the wave while forming or runs the formed hooks. Any change that clients need only sets
 * syncPending, and the flag is flushed as one block update at the end of that same tick. Installed
 * upgrades survive breaking the block in one of two ways. onBlockDrops copies them onto the
 * dropped item and claims them, or else a task queued in preRemoveSideEffects drops them loose.
 */
package com.evbenor.alchyx.block.entity;

import com.evbenor.alchyx.AlchyXConfig;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.multiblock.CoreTracker;
import com.evbenor.alchyx.multiblock.DeathWatch;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;
import com.evbenor.alchyx.multiblock.ShellParts;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * Abstract base for machine cores. Subclasses supply patternId and machineName and may override
 * the many hooks below, which do nothing or return neutral values by default.
 */
public abstract class MultiblockCoreBlockEntity extends BlockEntity {

    /**
     * Periodic recheck period in ticks. Because serverTick tests tickCounter % 40 == 0, checks run
     * on ticks 40, 80 and so on, plus on any tick where a check was requested.
     */
    public static final int RECHECK_INTERVAL = 40;

    /**
     * Radius in blocks, around the core's centre, within which players get the formed, forming and
     * broken messages.
     */
    private static final double MESSAGE_RANGE = 32.0;

    /**
     * Set when advanceWave finishes converting blocks. Cleared when a check finds a problem or
     * finds that a converted block has reverted.
     */
    private boolean formed = false;

    /**
     * Game time at which the wave completed, compared against formationSettleTicks. It is saved
     * only when nonzero, which matches the load default.
     */
    private long formedAt = 0L;

    /**
     * True while advanceWave is converting blocks. The transitions shown never leave both this and
     * formed true at once.
     */
    private boolean forming = false;

    /**
     * Defaults to true so a core loaded without this key does not announce again. advanceWave sets
     * it false only when formationSettleTicks is positive.
     */
    private boolean announced = true;
    /**
     * The pattern last seen valid by updateStructure. Teardown, reach, containment and protection
     * prefer it over pattern(), so they act on the layout that was actually built.
     */
    private @Nullable MultiblockPattern builtPattern;

    /**
     * Null means the last check passed. Otherwise it holds the text that openGui and the broken
     * message show.
     */
    private @Nullable String structureProblem = "not checked yet";

    /**
     * Starts true so the first server tick checks the structure.
     */
    private boolean checkRequested = true;
    private int tickCounter = 0;
    /**
     * Lets several state changes within one tick share a single block update.
     */
    private boolean syncPending = false;

    /**
     * Null means the list has not been computed yet, and serverTick computes it once formed. After
     * a break it is an empty list instead.
     */
    private @Nullable List<BlockPos> protectedPositions;

    /**
     * protectingCore scans a cube of side 2 * 4 + 1 = 9 around a position, which is up to 729
     * block-entity lookups per call.
     */
    private static final int PROTECT_SEARCH_RADIUS = 4;

    private boolean animWorking = false;

    /**
     * Long.MIN_VALUE marks that no operation was ever started, and getAnimationProgress then
     * returns 0.
     */
    private long animOpStart = Long.MIN_VALUE;

    /**
     * Length of the current operation in ticks. startAnimationOperation keeps it at least 1.
     */
    private int animOpTicks = 0;

    /**
     * Incremented once per finished operation, so clients can tell that a completion happened by
     * seeing the value change.
     */
    private int animOpCount = 0;

    /**
     * Named item stacks for clients to render. Empty stacks are removed rather than stored.
     */
    private final java.util.Map<String, net.minecraft.world.item.ItemStack> animDisplays = new java.util.HashMap<>();

    protected MultiblockCoreBlockEntity(final BlockEntityType<?> type,
                                        final BlockPos pos,
                                        final BlockState state) {
        super(type, pos, state);
    }

    public abstract Identifier patternId();

    protected abstract String machineName();

    /**
     * Called on every server tick, but only after the structure is formed and announced.
     */
    protected void tickFormed() {
    }

    /**
     * Receives true after the wave completes and false after a formed or forming structure breaks.
     * It is not called when a formed structure goes back to forming to redo reverted blocks.
     */
    protected void onStructureChanged(final boolean nowFormed) {
    }

    public void clientTick() {
    }

    /**
     * Default handlers are null. Subclasses expose storage by overriding these.
     */
    public @Nullable ResourceHandler<ItemResource> getItemHandler() {
        return null;
    }

    public @Nullable ResourceHandler<FluidResource> getFluidHandler() {
        return null;
    }

    public @Nullable EnergyHandler getEnergyHandler() {
        return null;
    }

    /**
     * Opens no screen. It sends the state as an overlay message instead, for example "<name>: not
     * formed: <problem>".
     */
    public void openGui(final Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            final String state = this.formed ? "formed"
                    : this.forming ? "forming..."
                    : "not formed: " + this.structureProblem;
            serverPlayer.sendSystemMessage(
                    Component.literal(this.machineName() + ": " + state), true);
        }
    }

    /**
     * Returns early when nothing changes, so no update is queued for clients.
     */
    protected void setAnimationWorking(final boolean working) {

        if (this.animWorking == working) return;
        this.animWorking = working;
        this.setChanged();
        this.syncToClients();
    }

    /**
     * Records the start in game time. The length is clamped to at least 1, so a request of 0 ticks
     * becomes 1 and progress never divides by zero.
     */
    protected void startAnimationOperation(final int ticks) {
        if (this.level == null) return;
        this.animOpStart = this.level.getGameTime();
        this.animOpTicks = Math.max(1, ticks);
        this.setChanged();
        this.syncToClients();
    }

    protected void finishAnimationOperation() {
        this.animOpCount++;
        this.setChanged();
        this.syncToClients();
    }

    /**
     * Compares with ItemStack.matches so an identical stack queues no sync. A copy is stored so
     * later edits to the caller's stack do not alter the display.
     */
    protected void setAnimationDisplay(final String name,
                                       final net.minecraft.world.item.ItemStack stack) {
        final net.minecraft.world.item.ItemStack current = this.animDisplays.getOrDefault(name,
                net.minecraft.world.item.ItemStack.EMPTY);
        if (net.minecraft.world.item.ItemStack.matches(current, stack)) return;
        if (stack.isEmpty()) this.animDisplays.remove(name);
        else this.animDisplays.put(name, stack.copy());
        this.setChanged();
        this.syncToClients();
    }

    public boolean isAnimationWorking() {
        return this.animWorking;
    }

    public long getAnimationOperationStart() {
        return this.animOpStart;
    }

    public int getAnimationOperationCount() {
        return this.animOpCount;
    }

    /**
     * Progress is elapsed over length, clamped to 0..1. With a start of 100 and a length of 40,
     * game time 120 gives 0.5, game time 150 gives 1.0, and times before 100 give 0.
     */
    public float getAnimationProgress(final double gameTime) {
        if (this.animOpTicks <= 0 || this.animOpStart == Long.MIN_VALUE) return 0.0F;
        return (float) Math.clamp((gameTime - this.animOpStart) / this.animOpTicks, 0.0, 1.0);
    }

    public net.minecraft.world.item.ItemStack getAnimationDisplay(final String name) {
        return this.animDisplays.getOrDefault(name, net.minecraft.world.item.ItemStack.EMPTY);
    }

    /**
     * A value of zero removes the entry, so the map only ever holds nonzero levels and
     * getAnimationLevel reports 0 for missing names.
     */
    protected void setAnimationLevel(final String name, final int value) {
        if (this.getAnimationLevel(name) == value) return;
        if (value == 0) this.animLevels.remove(name);
        else this.animLevels.put(name, value);
        this.setChanged();
        this.syncToClients();
    }

    public int getAnimationLevel(final String name) {
        return this.animLevels.getOrDefault(name, 0);
    }

    /**
     * Named integer levels for clients, such as the "corruption" level that onUpgradesChanged
     * mirrors. It can be declared after the methods above because field initialisers run before
     * any method.
     */
    private final java.util.Map<String, Integer> animLevels = new java.util.HashMap<>();
    /**
     * Stays null unless a subclass calls createUpgrades. Saving, loading, dropping and keeping
     * upgrades are all skipped while it is null.
     */
    private com.evbenor.alchyx.upgrade.@Nullable UpgradeStorage upgrades;
    /**
     * Cache for structureContains, valid only for the pattern and rotation stored beside it.
     */
    private java.util.@Nullable Set<BlockPos> occupied;
    private @Nullable MultiblockPattern occupiedPattern;
    private @Nullable Rotation occupiedRotation;

    /**
     * Wires onUpgradesChanged as the storage's change callback. Upgrades are only saved, loaded
     * and synced once this has been called.
     */
    protected com.evbenor.alchyx.upgrade.UpgradeStorage createUpgrades(
            final java.util.List<com.evbenor.alchyx.upgrade.UpgradeType> types) {
        this.upgrades = new com.evbenor.alchyx.upgrade.UpgradeStorage(types, this::onUpgradesChanged);
        return this.upgrades;
    }

    public com.evbenor.alchyx.upgrade.@Nullable UpgradeStorage getUpgrades() {
        return this.upgrades;
    }

    /**
     * Each setAnimation call queues its own sync only if its value changed. The final
     * syncToClients makes sure an update goes out even when none did.
     */
    protected void onUpgradesChanged() {
        if (this.upgrades == null) return;
        this.setChanged();

        // Mirror installed upgrades into the animation state so clients can render them.
        for (final com.evbenor.alchyx.upgrade.UpgradeType type : this.upgrades.types()) {
            this.setAnimationDisplay(type.displayName(), this.upgrades.stack(type));
        }
        this.setAnimationLevel("corruption", this.upgrades.corruption());
        this.syncToClients();
    }

    /**
     * When true, advanceWave passes the core's position to each shell and skips the wave particles
     * and the extra formation sounds.
     */
    public boolean veilsWave() {
        return false;
    }

    public boolean veilPuffs() {
        return true;
    }

    /**
     * Ticks between the end of the wave and the announcement. Zero announces in the same tick the
     * wave ends.
     */
    protected int formationSettleTicks() {
        return 0;
    }

    /**
     * True only after the announcement, which is also when tickFormed starts running.
     */
    public boolean isSettled() {
        return this.formed && this.announced;
    }

    /**
     * Passed to CoreTracker.watch when the block entity loads on the server.
     */
    protected int watchReach() {
        return 0;
    }

    /**
     * A positive value registers this core with DeathWatch on load.
     */
    public int deathReach() {
        return 0;
    }

    public record LookMeter(long amount, long cap, int argb, @Nullable Component label) {
    }

    /**
     * Subclasses append their meters to out. By default nothing is added.
     */
    public void lookMeters(final java.util.List<LookMeter> out) {
    }

    public void onDeathNearby(final net.minecraft.world.entity.LivingEntity dead,
                              final net.minecraft.world.damagesource.DamageSource source) {
    }

    /**
     * Returns false by default and leaves the drops untouched.
     */
    public boolean takeDropsNearby(final net.minecraft.world.entity.LivingEntity dead,
                                   final java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops) {
        return false;
    }

    /**
     * When true, all sounds and chat messages from forming, the wave, formation and breaking are
     * suppressed.
     */
    protected boolean quiet() {
        return false;
    }

    /**
     * A pattern is offered for previewing only while the structure is not formed.
     */
    public @Nullable Identifier previewPatternId() {
        return this.isFormed() ? null : patternId();
    }

    /**
     * When true, updateStructure returns at once, so formed, forming and the problem text stay
     * frozen.
     */
    protected boolean holdsStructure() {
        return false;
    }

    /**
     * Runs inside announceFormed before the quiet check, so it fires even for quiet machines.
     */
    protected void onFormationSettled() {
    }

    /**
     * Runs every forming tick, just before advanceWave converts its next block.
     */
    protected void tickForming() {
    }

    public net.minecraft.core.particles.ParticleOptions waveParticle() {
        return net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL;
    }

    public long getFormedAt() {
        return this.formedAt;
    }

    public boolean isFormed() {
        return this.formed;
    }

    public boolean isForming() {
        return this.forming;
    }

    public @Nullable String getStructureProblem() {
        return this.structureProblem;
    }

    /**
     * Clients read their own copy of the pattern registry. Either side returns null when no
     * pattern is loaded for the id.
     */
    public @Nullable MultiblockPattern pattern() {
        if (this.level != null && this.level.isClientSide()) {
            return com.evbenor.alchyx.multiblock.MultiblockPatterns.client().get(this.patternId());
        }
        return MultiblockPatterns.get(this.patternId());
    }

    /**
     * Derived from the block state by the pattern. Without a pattern it falls back to no rotation.
     */
    public Rotation rotation() {
        final MultiblockPattern pattern = this.pattern();
        return pattern == null ? Rotation.NONE : pattern.rotationFor(this.getBlockState());
    }

    /**
     * Builds the structure's bounding box from the rotated minimum and maximum offsets, then
     * measures from the player's eyes to the nearest point of that box. With a 4.5 interaction
     * range, the limit is 8.5 blocks, which is compared squared as 72.25.
     */
    public boolean withinReach(final Player player) {
        if (this.isRemoved()) return false;
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        final AABB box;
        if (pattern == null) {
            box = new AABB(this.worldPosition);
        } else {
            final Rotation rotation = this.rotation();
            final BlockPos a = this.worldPosition.offset(pattern.minOffset().rotate(rotation));
            final BlockPos b = this.worldPosition.offset(pattern.maxOffset().rotate(rotation));
            box = AABB.encapsulatingFullBlocks(a, b);
        }
        final double range = player.blockInteractionRange() + 4.0;
        return box.distanceToSqr(player.getEyePosition()) < range * range;
    }

    /**
     * The cheap contains test rejects positions outside the pattern first. The occupied set is
     * rebuilt only when the pattern object or rotation differs from the cached one.
     */
    public boolean structureContains(final BlockPos pos) {
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        if (pattern == null) return false;
        final Rotation rotation = this.rotation();

        if (!pattern.contains(this.worldPosition, rotation, pos)) return false;
        // Cache the occupied set until the pattern or rotation changes.
        if (this.occupied == null || this.occupiedPattern != pattern || this.occupiedRotation != rotation) {
            this.occupied = pattern.occupiedPositions(this.worldPosition, rotation);
            this.occupiedPattern = pattern;
            this.occupiedRotation = rotation;
        }
        return this.occupied.contains(pos);
    }

    /**
     * Protection applies only while formed, even if a stale list is still present.
     */
    public boolean protects(final BlockPos pos) {
        return this.formed && this.protectedPositions != null && this.protectedPositions.contains(pos);
    }

    /**
     * Returns the first core in the scanned cube that protects pos, so a position can only be
     * protected by a core within 4 blocks on each axis.
     */
    public static @Nullable MultiblockCoreBlockEntity protectingCore(final Level level, final BlockPos pos) {
        for (final BlockPos near : BlockPos.betweenClosed(
                pos.offset(-PROTECT_SEARCH_RADIUS, -PROTECT_SEARCH_RADIUS, -PROTECT_SEARCH_RADIUS),
                pos.offset(PROTECT_SEARCH_RADIUS, PROTECT_SEARCH_RADIUS, PROTECT_SEARCH_RADIUS))) {
            if (level.getBlockEntity(near) instanceof MultiblockCoreBlockEntity core
                    && core.protects(pos)) {
                return core;
            }
        }
        return null;
    }

    /**
     * Protected positions are every consumed position plus every conversion whose result is real.
     * Immutable copies are stored because the list outlives the iteration. Syncing sends the list
     * to clients through the update tag.
     */
    private void refreshProtectedPositions() {
        final java.util.List<BlockPos> found = new java.util.ArrayList<>();
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        if (pattern != null) {
            final Rotation rotation = pattern.rotationFor(this.getBlockState());
            for (final Map.Entry<BlockPos, java.util.function.Predicate<BlockState>> consumed
                    : pattern.consumed(this.worldPosition, rotation)) {
                found.add(consumed.getKey().immutable());
            }
            for (final MultiblockPattern.Conversion conversion
                    : pattern.conversions(this.worldPosition, rotation)) {
                if (conversion.result().real()) found.add(conversion.pos().immutable());
            }
        }
        this.protectedPositions = found;
        this.setChanged();
        this.syncToClients();
    }

    /**
     * The check itself runs on the next server tick, not immediately.
     */
    public void requestStructureCheck() {
        this.checkRequested = true;
    }

    /**
     * The changed position is ignored, and any change triggers a full recheck.
     */
    public void requestStructureCheck(final BlockPos changed) {
        this.requestStructureCheck();
    }

    /**
     * Only the server queues updates, and serverTick flushes them at the end of its tick.
     */
    protected void syncToClients() {
        if (this.level != null && !this.level.isClientSide()) this.syncPending = true;
    }

    /**
     * Clients receive everything saveAdditional writes, including flags, protected positions,
     * animation state and upgrades.
     */
    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(final net.minecraft.core.HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }

    /**
     * Sent by sendBlockUpdated. The packet carries the update tag built above.
     */
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
    getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * On the server, the core registers with CoreTracker, joins DeathWatch only if deathReach is
     * positive, and forces a check. On the client it joins LoadedCores. setRemoved undoes both.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide()) {
            CoreTracker.add(this.level, this.worldPosition, this.patternId());
            CoreTracker.watch(this.level, this.worldPosition, this.watchReach());
            if (this.deathReach() > 0) DeathWatch.add(this);
            this.checkRequested = true;
        } else if (this.level != null) {
            com.evbenor.alchyx.animation.LoadedCores.add(this);
        }
    }

    /**
     * Tears down a formed or forming structure before the block goes. When upgrades are kept on
     * the item, a snapshot is taken now and a queued task drops it loose unless onBlockDrops has
     * claimed it by then. This covers the case where no matching item was dropped.
     */
    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (this.level != null && !this.level.isClientSide() && (this.formed || this.forming)) {
            this.destroyParts();
        }

        if (this.level != null && !this.level.isClientSide() && this.upgrades != null) {
            if (!this.keepsStateOnItem()) {
                this.upgrades.dropAll(this.level, pos);
            } else if (this.level instanceof net.minecraft.server.level.ServerLevel server) {

                // Drop the upgrades later unless the block's item drop has taken them over.
                final java.util.List<net.minecraft.world.item.ItemStack> loose =
                        new java.util.ArrayList<>(this.upgrades.handler().copyToList());
                server.getServer().execute(() -> {
                    if (this.keptClaimed) return;
                    for (final net.minecraft.world.item.ItemStack stack : loose) {
                        if (!stack.isEmpty()) {
                            net.minecraft.world.Containers.dropItemStack(
                                    server, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                        }
                    }
                });
            }
        }
    }

    /**
     * Set by onBlockDrops once the kept state has been handled by the dropped item.
     */
    private boolean keptClaimed = false;

    /**
     * With the default, any core that has upgrades uses the kept-on-item path. The direct dropAll
     * branch is reached only when a subclass returns false here.
     */
    protected boolean keepsStateOnItem() {
        return this.upgrades != null;
    }

    protected void keepOnItem(final net.minecraft.nbt.CompoundTag tag) {
    }

    protected void restoreFromItem(final net.minecraft.nbt.CompoundTag tag) {
    }

    /**
     * Subclass data is written first. Upgrades are added only when at least one slot is non-empty:
     * with 2 installed, the tag gets the upgrades compound plus a count of 2. With none installed,
     * the tag may stay empty. The DISCARDING reporter drops any serialisation problems silently.
     */
    public net.minecraft.nbt.CompoundTag keptState() {
        final net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        this.keepOnItem(tag);
        if (this.upgrades != null && this.level != null) {
            int installed = 0;
            for (final net.minecraft.world.item.ItemStack stack : this.upgrades.handler().copyToList()) {
                if (!stack.isEmpty()) installed++;
            }
            if (installed > 0) {
                final net.minecraft.world.level.storage.TagValueOutput out =
                        net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                                net.minecraft.util.ProblemReporter.DISCARDING,
                                this.level.registryAccess());
                this.upgrades.save(out);
                tag.put("alchyx_upgrades", out.buildResult());
                tag.putInt("alchyx_upgrade_count", installed);
            }
        }
        return tag;
    }

    /**
     * Reads the kept-core component from the placed item. Subclass data is restored first, then
     * upgrades, and onUpgradesChanged then refreshes the animation mirror. Nothing is restored
     * while level is null, because the upgrade load needs its registry access.
     */
    @Override
    protected void applyImplicitComponents(
            final net.minecraft.core.component.DataComponentGetter components) {
        super.applyImplicitComponents(components);
        final net.minecraft.world.item.component.CustomData kept = components.get(
                com.evbenor.alchyx.registry.AlchyXRegistries.KEPT_CORE.get());
        if (kept == null || this.level == null) return;
        final net.minecraft.nbt.CompoundTag tag = kept.copyTag();
        this.restoreFromItem(tag);
        if (this.upgrades != null && tag.contains("alchyx_upgrades")) {
            this.upgrades.load(net.minecraft.world.level.storage.TagValueInput.create(
                    net.minecraft.util.ProblemReporter.DISCARDING, this.level.registryAccess(),
                    tag.getCompoundOrEmpty("alchyx_upgrades")));
            this.onUpgradesChanged();
        }

    }

    /**
     * Event listener. Only the first drop whose item is this block's item gets the kept state, and
     * only if the state is non-empty. Claiming happens even for an empty state, and later matching
     * drops are left as they are.
     */
    public static void onBlockDrops(final net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        if (!(event.getBlockEntity() instanceof MultiblockCoreBlockEntity core)
                || !core.keepsStateOnItem()) return;
        final net.minecraft.world.item.Item item = event.getState().getBlock().asItem();

        // Store the kept state on the first dropped item of this block and claim the upgrades.
        for (final net.minecraft.world.entity.item.ItemEntity drop : event.getDrops()) {
            if (!drop.getItem().is(item)) continue;
            final net.minecraft.nbt.CompoundTag kept = core.keptState();
            if (!kept.isEmpty()) {
                final net.minecraft.world.item.ItemStack stack = drop.getItem().copy();
                stack.set(com.evbenor.alchyx.registry.AlchyXRegistries.KEPT_CORE.get(),
                        net.minecraft.world.item.component.CustomData.of(kept));
                drop.setItem(stack);
            }
            core.keptClaimed = true;

            return;
        }

    }

    /**
     * Unregisters from the trackers. For a formed structure it also invalidates capability caches
     * at every structure position.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        if (this.level != null && !this.level.isClientSide()) {
            CoreTracker.remove(this.level, this.worldPosition);
            DeathWatch.remove(this);
            if (this.formed) this.invalidateStructureCapabilities();
        } else {
            com.evbenor.alchyx.animation.LoadedCores.remove(this);
        }
    }

    /**
     * Final so the order stays fixed: count, check, forming or formed step, then a single flush.
     * Because the flush comes last, changes made by the check, the wave and the hooks in one tick
     * go out as one update.
     */
    public final void serverTick() {
        this.tickCounter++;

        // A check that starts forming lets advanceWave run in this same tick, since forming is
        // tested afterwards.
        if (this.checkRequested || this.tickCounter % RECHECK_INTERVAL == 0) {
            this.checkRequested = false;
            this.updateStructure();
        }
        if (this.forming) {
            this.tickForming();
            this.advanceWave();
        } else if (this.formed) {
            // Covers loads without a saved list and the first formed tick.
            if (this.protectedPositions == null) this.refreshProtectedPositions();
            if (!this.announced) {
                // With formedAt 1000 and 60 settle ticks, the announcement happens at game time
                // 1060 or later. tickFormed then starts on the following tick because of the else
                // branch.
                if (this.level != null && this.level.getGameTime() - this.formedAt
                        >= this.formationSettleTicks()) {
                    this.announceFormed();
                }
            } else {
                this.tickFormed();
            }
        }
        if (this.syncPending) {
            this.syncPending = false;
            if (this.level != null) {
                // UPDATE_CLIENTS sends the block update to clients without a neighbour update.
                this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * There are three transitions. A problem on a formed or forming structure breaks it. A valid
     * layout while idle starts forming. A formed structure with reverted conversions goes back to
     * forming. builtPattern is updated only after a passing check.
     */
    private void updateStructure() {
        if (this.level == null || this.holdsStructure()) return;
        final MultiblockPattern pattern = this.pattern();
        // A missing pattern only records the problem and leaves the formed state untouched.
        if (pattern == null) {
            this.structureProblem = "no valid " + this.patternId() + " pattern loaded (see the log)";
            return;
        }

        // Null from findProblem means the layout is valid.
        this.structureProblem = pattern.findProblem(this.level, this.worldPosition, this.rotation());

        if (this.structureProblem != null) {
            if (this.formed || this.forming) {
                final boolean wasFormed = this.formed;
                this.formed = false;
                this.forming = false;
                this.setChanged();
                this.destroyParts();
                this.syncToClients();
                if (wasFormed) this.invalidateStructureCapabilities();
                // Set to empty rather than null so serverTick does not recompute it, and protects
                // already fails once formed is false.
                this.protectedPositions = java.util.List.of();
                this.onStructureChanged(false);
                if (!this.quiet()) {
                    this.playSound(this.worldPosition, SoundEvents.BEACON_DEACTIVATE, 1.0F, 1.0F);
                    this.notifyNearbyPlayers(this.machineName() + " broken: " + this.structureProblem);
                }
            }
        } else if (!this.formed && !this.forming) {
            this.forming = true;
            this.setChanged();
            this.syncToClients();
            if (!this.quiet()) this.notifyNearbyPlayers(this.machineName() + " forming...");
        } else if (this.formed && hasUnconvertedBlocks(pattern)) {

            // Some converted blocks were reverted; run the formation wave again.
            this.formed = false;
            this.forming = true;
            this.setChanged();
            this.syncToClients();
            this.invalidateStructureCapabilities();
        }
        if (this.structureProblem == null) this.builtPattern = pattern;
    }

    /**
     * Uses the same done or skipped test as advanceWave, so it is true exactly when the wave would
     * still find work.
     */
    private boolean hasUnconvertedBlocks(final MultiblockPattern pattern) {
        if (this.level == null) return false;

        for (final MultiblockPattern.Conversion conversion
                : pattern.conversions(this.worldPosition, this.rotation())) {
            final BlockState current = this.level.getBlockState(conversion.pos());
            if (!conversion.isDone(current) && !conversion.skipped(current)) return true;
        }
        return false;
    }

    /**
     * Converts at most one pending block per call. With 5 pending conversions, ticks 1 to 5
     * convert them and tick 6 finds none and completes the structure. Real results are set in
     * place. Other results become shell blocks that carry the disguise, the hidden and restore
     * settings, and, only when veiled, the core's position.
     */
    private void advanceWave() {
        if (this.level == null) return;
        final MultiblockPattern pattern = this.pattern();
        if (pattern == null) return;

        // Convert one pending block per tick; once none are left the structure is formed.
        for (final MultiblockPattern.Conversion conversion
                : pattern.conversions(this.worldPosition, this.rotation())) {
            final BlockPos pos = conversion.pos();
            final BlockState current = this.level.getBlockState(pos);
            if (conversion.isDone(current) || conversion.skipped(current)) continue;

            if (conversion.result().real()) {

                // The change goes to clients and skips the neighbour shape updates.
                this.level.setBlock(pos, conversion.disguise(current), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            } else {

                ChamberShellBlock.place(this.level, pos,
                        conversion.disguise(current), conversion.result().hidden(),
                        conversion.result().restore(),
                        this.veilsWave() ? this.worldPosition.asLong() : 0L);
            }
            // Sends 12 particles spread 0.3 around the block centre.
            if (!this.veilsWave() && this.level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(this.waveParticle(),
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        12, 0.3, 0.3, 0.3, 0.05);
            }
            if (!this.quiet()) {
                // The chime pitch varies randomly between 0.8 and 1.2.
                this.playSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F,
                        0.8F + this.level.getRandom().nextFloat() * 0.4F);
            }
            return;
        }

        this.forming = false;
        this.formed = true;
        this.formedAt = this.level.getGameTime();
        // A positive settle time defers the announcement to serverTick.
        this.announced = this.formationSettleTicks() <= 0;
        this.setChanged();
        this.syncToClients();
        this.invalidateStructureCapabilities();
        this.refreshProtectedPositions();
        this.onStructureChanged(true);
        if (!this.announced) return;
        this.announceFormed();
    }

    /**
     * The sounds and message are skipped when quiet, but the state change and the hook always
     * happen.
     */
    private void announceFormed() {
        if (this.level == null) return;
        this.announced = true;
        this.setChanged();
        this.syncToClients();
        this.onFormationSettled();
        if (this.quiet()) return;
        this.playSound(this.worldPosition, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.0F);
        if (!this.veilsWave()) {
            this.playSound(this.worldPosition, SoundEvents.END_PORTAL_FRAME_FILL, 1.0F, 0.8F);
            this.playSound(this.worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 1.0F);
            this.playSound(this.worldPosition, SoundEvents.PLAYER_LEVELUP, 0.6F, 0.7F);
        }
        this.notifyNearbyPlayers(this.machineName() + " formed!");
    }

    /**
     * Consumed blocks go first. Then every pattern position holding a shell part is handled:
     * restoring shells put their disguise back, and all other parts are destroyed without drops.
     */
    private void destroyParts() {
        if (this.level == null) return;
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        if (pattern == null) return;

        this.removeConsumedBlocks();
        for (final BlockPos pos : pattern.allPositions(this.worldPosition,
                pattern.rotationFor(this.getBlockState()))) {
            if (!ShellParts.isPart(this.level.getBlockState(pos))) continue;
            if (this.level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell
                    && shell.isRestore()) {

                // Put back the block the shell was disguising instead of breaking it.
                shell.markRestoring();
                this.level.setBlock(pos.immutable(), shell.getDisguise(), Block.UPDATE_ALL);
            } else {
                this.level.destroyBlock(pos.immutable(), false);
            }
        }
    }

    /**
     * Works on the server only. Consumed positions still matching their predicate are cleared,
     * with liquids set to air and other blocks destroyed without drops. Then real conversions that
     * are complete are destroyed too.
     */
    public void removeConsumedBlocks() {
        if (this.level == null || this.level.isClientSide()) return;
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        if (pattern == null) return;
        for (final Map.Entry<BlockPos, java.util.function.Predicate<BlockState>> consumed
                : pattern.consumed(this.worldPosition, pattern.rotationFor(this.getBlockState()))) {
            final BlockState state = this.level.getBlockState(consumed.getKey());
            if (!consumed.getValue().test(state)) continue;

            if (state.getBlock() instanceof LiquidBlock) {
                this.level.setBlock(consumed.getKey(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            } else {
                this.level.destroyBlock(consumed.getKey(), false);
            }
        }

        for (final MultiblockPattern.Conversion conversion
                : pattern.conversions(this.worldPosition, pattern.rotationFor(this.getBlockState()))) {
            if (!conversion.result().real()) continue;
            if (conversion.isDone(this.level.getBlockState(conversion.pos()))) {
                this.level.destroyBlock(conversion.pos(), false);
            }
        }
    }

    /**
     * A null player means the sound is played to all nearby players.
     */
    protected void playSound(final BlockPos pos, final net.minecraft.sounds.SoundEvent sound,
                             final float volume, final float pitch) {
        if (this.level != null) {
            this.level.playSound(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    /**
     * Refreshes capability lookups at every structure position, so neighbours see handlers appear
     * or vanish as the structure forms or breaks.
     */
    private void invalidateStructureCapabilities() {
        if (this.level == null) return;
        final MultiblockPattern pattern = this.builtPattern != null ? this.builtPattern : this.pattern();
        if (pattern == null) return;
        for (final BlockPos pos : pattern.allPositions(this.worldPosition, pattern.rotationFor(this.getBlockState()))) {
            this.level.invalidateCapabilities(pos.immutable());
        }
    }

    protected void notifyNearbyPlayers(final String message) {
        this.notifyNearbyPlayers(Component.literal(message));
    }

    protected void notifyNearbyPlayers(final Component message) {
        if (this.level instanceof ServerLevel serverLevel) {
            AlchyXConfig.tellNearby(serverLevel, Vec3.atCenterOf(this.worldPosition), MESSAGE_RANGE, message);
        }
    }

    /**
     * The protected list is written only when computed, so a reload restores null and recomputes
     * it. animOpStart is always written, even when it holds the Long.MIN_VALUE marker. Upgrades
     * share this output.
     */
    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("formed", this.formed);
        output.putBoolean("forming", this.forming);
        output.putBoolean("announced", this.announced);
        if (this.protectedPositions != null) {
            output.store("protected", BlockPos.CODEC.listOf(), this.protectedPositions);
        }
        output.putBoolean("animWorking", this.animWorking);
        output.putLong("animOpStart", this.animOpStart);
        output.putInt("animOpTicks", this.animOpTicks);
        output.putInt("animOpCount", this.animOpCount);
        if (!this.animDisplays.isEmpty()) output.store("animDisplays", DISPLAYS_CODEC, this.animDisplays);
        if (!this.animLevels.isEmpty()) output.store("animLevels", LEVELS_CODEC, this.animLevels);
        if (this.formedAt != 0L) output.putLong("formedAt", this.formedAt);
        if (this.upgrades != null) this.upgrades.save(output);

    }

    private static final com.mojang.serialization.Codec<java.util.Map<String, Integer>>
            LEVELS_CODEC = com.mojang.serialization.Codec.unboundedMap(
                    com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.INT);

    private static final com.mojang.serialization.Codec<java.util.Map<String,
            net.minecraft.world.item.ItemStack>> DISPLAYS_CODEC =
            com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING,
                    net.minecraft.world.item.ItemStack.CODEC);

    /**
     * Defaults match the field initialisers. Both maps are cleared before filling so entries
     * removed on the server vanish on clients. The protected list is copied into a mutable
     * ArrayList. structureProblem is not stored and stays at its initial text until the next
     * check.
     */
    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.formed = input.getBooleanOr("formed", false);
        this.forming = input.getBooleanOr("forming", false);
        this.announced = input.getBooleanOr("announced", true);
        this.protectedPositions = input.read("protected", BlockPos.CODEC.listOf())
                .map(list -> new java.util.ArrayList<>(list)).orElse(null);
        this.animWorking = input.getBooleanOr("animWorking", false);
        this.animOpStart = input.getLongOr("animOpStart", Long.MIN_VALUE);
        this.animOpTicks = input.getIntOr("animOpTicks", 0);
        this.animOpCount = input.getIntOr("animOpCount", 0);
        this.animDisplays.clear();
        input.read("animDisplays", DISPLAYS_CODEC).ifPresent(this.animDisplays::putAll);
        this.formedAt = input.getLongOr("formedAt", 0L);
        this.animLevels.clear();
        input.read("animLevels", LEVELS_CODEC).ifPresent(this.animLevels::putAll);
        if (this.upgrades != null) this.upgrades.load(input);
    }
}
