package com.evbenor.alchyx.block.entity;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.growth.GrowthPayload;
import com.evbenor.alchyx.multiblock.CoreTracker;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.multiblock.MultiblockPatterns;
import com.evbenor.alchyx.multiblock.ShellParts;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A {@link MultiblockCoreBlockEntity} that stands up in tiers. Each tier has
 * its own pattern and each one is paid for with items offered at the core.
 *
 * <p>Paying for a tier <i>grows</i> it: a gathering happens, the shell goes
 * up part by part, the core rises if the tier sits higher, and then the
 * structure settles. {@link GrowthPayload} carries the animation to the
 * clients.
 */
public abstract class TieredCoreBlockEntity extends MultiblockCoreBlockEntity {

    /** One item cost of a tier. */
    public record TierCost(Item item, int count) {}

    /** The shared phases of a growth. */
    protected static final int IDLE = 0;
    /**
     * These numbers are saved with the machine; tickFormed hands any other phase to tickOwnPhase.
     */
    protected static final int GATHER = 1;
    protected static final int GROW = 2;
    protected static final int SETTLE = 3;
    /** Where a subclass's own string of phases starts. */
    protected static final int OWN_PHASES = 4;

    /** How long the settle phase lasts, in ticks. */
    private static final int SETTLE_TICKS = 30;

    private static final double MESSAGE_RANGE = 32.0;

    /** The tier paid for. */
    protected int tier = 1;

    /** The tier the structure in the world actually is. */
    protected int standing = 1;

    protected int phase = IDLE;

    /** When the phase began, on the game's clock. */
    protected long phaseStart = 0L;

    /** The tier being grown toward. */
    protected int goal = 1;

    /**
     * Keyed by item id so it saves with OFFERED_CODEC.
     */
    private final Map<Identifier, Integer> offered = new HashMap<>();
    /**
     * Not saved; rebuilt from the goal tier when null.
     */
    private @Nullable List<MultiblockPattern.Conversion> plan;
    /** Parts of the old shell to clear out before the new one grows. */
    private @Nullable List<BlockPos> clears;
    /** The cell the last placement was refused at -- keeps it from speaking every tick. */
    private @Nullable BlockPos blockedAt;

    /**
     * Set once the core has moved to a new block, so
     * {@link #preRemoveSideEffects} does not tear down the structure or give
     * back what was offered.
     */
    private boolean moving = false;

    /** A part waiting for its count-up to finish before it is placed. */
    private record Landing(BlockPos pos, BlockState look, long at, boolean real,
                           boolean hidden, boolean restore) {}

    /** Parts that have started their count-up but not landed yet. */
    private final List<Landing> landing = new ArrayList<>();

    /** The core has started lifting into its new place. */
    private boolean coreRose = false;

    /** The game tick by which every part now rising is in place. */
    private long riseUntil = 0L;

    /** When each part started this growth lands. */
    private final Map<BlockPos, Long> landsAt = new HashMap<>();

    /** How far the core has risen for this tier. */
    private int coreRise = 1;

    /** How far the core has been lifted during the current growth. */
    private int coreLift = 0;

    /** When the client first saw the core hidden and rising; -1 when it is not. */
    private long risingSeen = -1L;

    /** This machine is the showcase from the creative tabs. */
    protected boolean showcase;

    protected TieredCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ---- subclass hooks ---------------------------------------------------

    /** The pattern this machine has at {@code tier}. */
    protected abstract Identifier patternOf(int tier);

    /** What it takes to step into {@code tier}. */
    protected abstract List<TierCost> tierCosts(int tier);

    /** The highest tier this machine reaches. */
    public int maxTier() {
        return 3;
    }

    /** How high the core sits at {@code tier}, in blocks. None by default. */
    protected int rise(int tier) {
        return 0;
    }

    /** Whether a part is a pillar piece that rises with its column. */
    protected boolean pillar(BlockState look) {
        return false;
    }

    /** How far a rising column travels from its base; 0 or less to derive it. */
    protected int riseFromBase(BlockPos pos, BlockState look) {
        return 0;
    }

    /** Whether {@code pos} is the base of a floor, laid in place rather than raised. */
    protected boolean platformBase(BlockPos pos) {
        return false;
    }

    /** Whether {@code pos} is part of a floor that rises as a column. */
    protected boolean platform(BlockPos pos) {
        return false;
    }

    /** See {@link #platform(BlockPos)}: also true for pillar pieces. */
    protected boolean platform(BlockPos pos, BlockState look) {
        return platform(pos) || pillar(look);
    }

    /** Whether this instance can grow at all. */
    protected boolean canGrow() {
        return true;
    }

    /** The gathering pause before the shell goes up, in ticks. */
    protected int gatherTicks() {
        return 60;
    }

    /** Ticks between two growth steps. */
    protected int ticksPerStep() {
        return 2;
    }

    /** Parts placed per step. */
    protected int blocksPerStep() {
        return 1;
    }

    /** Whether the growth may replace this block. */
    protected boolean eats(BlockState state) {
        return false;
    }

    /** Whether {@code look} is part of this machine's own shell. */
    protected boolean ownLook(BlockState look) {
        return false;
    }

    /** Whether a real block is part of this machine's own shell. */
    protected boolean ownRealPart(BlockState state) {
        return false;
    }

    /** Whether a part with this look changes in place rather than being raised anew. */
    protected boolean growsInPlace(BlockState look) {
        return false;
    }

    /**
     * The core's state hidden or shown, for the core rising as an animation;
     * null when this machine has no such states.
     */
    protected @Nullable BlockState coreHidden(BlockState state, boolean hidden) {
        return null;
    }

    /** The block left beneath a core that moves up, when the pattern names none. */
    protected @Nullable BlockState pedestalFallback() {
        return null; // no pedestal
    }

    /** A tick of the machine's own work, when it is standing and idle. */
    protected void tickWorking() {}

    /** A tick of one of the machine's own phases. */
    protected void tickOwnPhase(int phase, long elapsed) {}

    /** A growth has been accepted and is about to start. */
    protected void onGrowthStart() {}

    /** The structure came apart. */
    protected void onStructureBroken() {}

    /** An input item was taken. By default a soft chime. */
    protected void onOffered(Player player, Item item) {
        if (level != null) {
            playSound(worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        }
    }

    /** The gathering begins. */
    protected void onGatherStart() {
        playSound(worldPosition, SoundEvents.BEACON_POWER_SELECT, 1.0f, 0.8f);
    }

    /** A tick of the gathering. */
    protected void gatherTick(long elapsed) {}

    /** The parts start to appear. */
    protected void onGrowStart() {}

    /** One of the old shell's parts was cleared out. */
    protected void onPartCleared(BlockPos pos, BlockState was) {
        playSound(pos, SoundEvents.AMETHYST_BLOCK_BREAK, 0.7f, 0.6f);
    }

    /** A part starts its count-up. */
    protected void onPartEmerging(BlockPos pos, BlockState look) {
        if (level != null) {
            playSound(pos, SoundEvents.AMETHYST_BLOCK_PLACE, 0.8f, 0.8f + level.getRandom().nextFloat() * 0.4f);
        }
    }

    /** A part changed in place. */
    protected void onPartGrewInPlace(BlockPos pos, BlockState was) {}

    /** A column begins to rise. */
    protected void onColumnRising(BlockPos from) {
        playSound(from, SoundEvents.PISTON_EXTEND, 0.7f, 0.45f);
    }

    /** The core begins lifting, {@code up} blocks. */
    protected void onCoreRising(int up) {}

    /** The last part has been built, just before the structure settles. */
    protected void onGrowthEnding() {}

    /** The core is awake in the grown structure. */
    protected void onAwakened() {
        playSound(worldPosition, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.0f);
    }

    /** A growth was broken off before it finished. */
    protected void onGrowthAborted() {}

    // ---- the client's half, by phase --------------------------------------

    /** Client effects while growing. */
    protected void clientGrowing(int phase, net.minecraft.util.RandomSource random, long elapsed,
                                 double cx, double cy, double cz) {}

    /** Client effects while not growing. */
    protected void clientWorking(net.minecraft.util.RandomSource random, long elapsed,
                                 double cx, double cy, double cz) {}

    /** A translatable growth message under {@code growth.alchyx.}. */
    protected Component growthText(String key, Object... args) {
        return Component.translatable("growth.alchyx." + key, args);
    }

    // ---- what the view asks -------------------------------------------------

    @Override
    public Identifier patternId() {
        return patternOf(standing);
    }

    /** The pattern at a chosen {@code tier}. */
    public Identifier patternIdFor(int tier) {
        return patternOf(tier);
    }
    public int tier() { return tier; }

    public int standing() { return standing; }

    /** How far the core has risen for this tier. */
    public int coreRise() { return coreRise; }

    /** How far the core has been lifted during the current growth. */
    protected int coreLift() { return coreLift; }

    public boolean isGrowing() { return phase != IDLE; }

    /**
     * The tier the view should preview, or {@code 0} when there is nothing
     * to preview -- not built, mid-growth, or already at the top.
     */
    public int nextTier() {
        if (!isFormed() || isGrowing()) return 0;
        // A tier paid for but not standing is previewed before the next one.
        if (standing < tier) return tier; // paid for and still to be built
        return tier < maxTier() ? tier + 1 : 0;
    }

    /** Where the core stands once the machine is at {@code tier}. */
    public BlockPos coreFor(int tier) {
        // Relative to standing: with rise(3) = 2 and standing 1 at rise 0, coreFor(3) is two
        // blocks up; from standing 3, coreFor(1) is two blocks down.
        return worldPosition.above(rise(tier) - rise(standing));
    }

    @Override
    public boolean veilPuffs() { return false; }

    /** Holds the structure while gathering and growing. */
    @Override
    protected boolean holdsStructure() {
        // The structure is held only while gathering and growing, not while settling.
        return phase == GATHER || phase == GROW;
    }

    /** Sets the phase and its start, and tells the clients. */
    protected void setPhase(int p) {
        phase = p;
        // Without a level the phase start is 0.
        phaseStart = level == null ? 0L : level.getGameTime();
        setChanged();
        syncToClients();
    }

    public int givenOf(Item item) {
        return offered.getOrDefault(BuiltInRegistries.ITEM.getKey(item), 0);
    }

    /** Whether the machine still wants this item for its next tier. */
    public boolean wants(ItemStack stack) {
        if (stack.isEmpty() || !isFormed() || !canGrow() || isGrowing()) return false;
        // Nothing is taken toward a new tier while a paid one is not built yet.
        if (tier >= maxTier() || standing < tier) return false;
        for (TierCost cost : tierCosts(tier + 1))
            if (stack.is(cost.item()) && givenOf(cost.item()) < cost.count())
                return true;
        return false;
    }

    /** Takes what it came for; begins the growth when the cost is met. */
    public void offer(Player player, ItemStack stack) {
        if (level == null || !wants(stack)) return;
        for (TierCost cost : tierCosts(tier + 1)) {
            if (!stack.is(cost.item())) continue;
            // Takes no more than is still missing or held: a cost of 8 with 5 given and 16 held
            // takes 3.
            int take = Math.min(cost.count() - givenOf(cost.item()), stack.getCount());
            if (take <= 0) continue;
            offered.merge(BuiltInRegistries.ITEM.getKey(cost.item()), take, Integer::sum);
            // Players in creative keep their stack.
            if (!player.getAbilities().instabuild) stack.shrink(take);
            setChanged();
            syncToClients();
            onOffered(player, cost.item());
            // Only one cost is paid per offer.
            break;
        }
        // Checked after every offer; if still short, the player is told what is missing.
        if (paid()) startGrowing(tier + 1);
        else if (player instanceof ServerPlayer sp) sp.sendSystemMessage(wantsLine(), true);
    }

    /** Whether the whole cost of the next tier is in. */
    protected boolean paid() {
        for (TierCost cost : tierCosts(tier + 1))
            if (givenOf(cost.item()) < cost.count()) return false;
        return extraPaid(tier + 1);
    }

    /** Whatever {@code tier} costs beyond items. */
    protected boolean extraPaid(int tier) {
        return true;
    }

    /** What {@link #wantsLine} names when {@link #extraPaid} is false. */
    protected @Nullable Component extraWanted(int tier) {
        return null;
    }

    /** Sets the machine up as a fully grown showcase. */
    public void showcaseGrown() {
        // A showcase starts at the top tier and grows to it at once if formed.
        tier = maxTier();
        showcase = true;
        prepareShowcase();
        setChanged();
        if (isFormed()) tryGrowing();
    }

    /** Showcase settings beyond the tier. */
    protected void prepareShowcase() {}

    /** Whether this instance is a showcase. */
    public boolean showcase() {
        return showcase;
    }

    /** Starts growing if a tier is paid for and not yet standing. */
    protected void tryGrowing() {
        if (!isFormed() || isGrowing() || !canGrow()) return;
        if (standing < tier) startGrowing(tier); // re-grow what was torn down
        else if (tier < maxTier() && paid()) startGrowing(tier + 1);
    }

    /** The message listing what the next tier still needs. */
    public net.minecraft.network.chat.Component wantsLine() {
        net.minecraft.network.chat.MutableComponent inputs =
                net.minecraft.network.chat.Component.empty();
        boolean first = true;
        for (TierCost cost : tierCosts(tier + 1)) {
            int missing = cost.count() - givenOf(cost.item());
            if (missing <= 0) continue;
            if (!first) inputs.append(", ");
            inputs.append(missing + " ").append(cost.item().getName(new ItemStack(cost.item())));
            first = false;
        }
        // Only when the extra cost is unpaid does its line join the list.
        net.minecraft.network.chat.Component extra = extraPaid(tier + 1) ? null : extraWanted(tier + 1);
        if (extra != null) {
            if (!first) inputs.append(", ");
            inputs.append(extra);
        }
        return growthText("wants", tier, inputs);
    }

    protected void startGrowing(int toTier) {
        if (level == null || isGrowing() || !canGrow()) return;
        MultiblockPattern target = MultiblockPatterns.get(patternOf(toTier));
        if (target == null) {
            AlchyX.LOGGER.warn("no pattern {} loaded: {} cannot grow", patternOf(toTier), machineName());
            return;
        }
        // Both lists are taken around where the core will stand at toTier, not where it stands
        // now.
        List<MultiblockPattern.Conversion> all = order(target, coreFor(toTier));
        clears = clearsFor(target, coreFor(toTier));
        // Every part still to build, and the cells the core rises through,
        // must have room before the growth starts.
        List<BlockPos> needed = new ArrayList<>();
        for (MultiblockPattern.Conversion cell : all)
            if (!grown(level, cell)) needed.add(cell.pos());
        // The cells the core climbs through, from its goal tier's rise above its current one:
        // rising from 0 to 2 needs the two cells above the core.
        int up = rise(toTier) - rise(standing);
        for (int base = 1; base <= up; base++) needed.add(worldPosition.above(base));
        for (BlockPos pos : needed) {
            // The core's own cell is never in the way.
            if (pos.equals(worldPosition)) continue;
            BlockState there = level.getBlockState(pos);
            if (roomFor(there) || ShellParts.isShell(there)
                    || there.is(getBlockState().getBlock())) continue;
            if (!pos.equals(blockedAt)) {
                blockedAt = pos.immutable();
                say(growthText("blocked", there.getBlock().getName(),
                        pos.getX(), pos.getY(), pos.getZ()));
            }
            // A blocked start changes nothing: tier and offered stay, paid() stays true, and
            // tryGrowing can start it later.
            return;
        }
        blockedAt = null;
        // Offered items are cleared only on a step up; re-growing a torn-down tier keeps them.
        if (toTier > tier) {
            tier = toTier;
            offered.clear();
        }
        goal = toTier;
        plan = all;
        coreRose = false;
        riseUntil = 0L;
        coreLift = 0;
        landsAt.clear();
        onGrowthStart();
        setPhase(GATHER);
        setAnimationWorking(true);
        onGatherStart();
        say(growthText("gathers"));
    }

    /** Room enough to grow into: air, replaceable blocks, or what the growth eats. */
    protected boolean roomFor(BlockState state) {
        return state.isAir() || state.canBeReplaced() || eats(state);
    }

    /** Whether this cell already is its grown part. */
    public static boolean grown(Level level, MultiblockPattern.Conversion cell) {
        BlockState there = level.getBlockState(cell.pos());
        if (!cell.result().real() && ShellParts.isShell(there)) {
            // A shell counts as grown only when it shows this part's look.
            BlockState disguise = ChamberShellBlock.disguiseAt(level, cell.pos());
            // A shell with no disguise counts as grown; otherwise its disguise must be this part's
            // look.
            return disguise == null || disguise == cell.disguise(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        }
        return cell.isDone(there);
    }

    /**
     * The cells in build order: off the core's column first, lowest first,
     * nearest the core first.
     */
    private List<MultiblockPattern.Conversion> order(MultiblockPattern target, BlockPos coreAt) {
        List<MultiblockPattern.Conversion> cells = new ArrayList<>(target.conversions(coreAt, rotation()));
        // Cells off the core's column first, then lowest first, then nearest the core; the core's
        // own column goes last so the core can rise through it.
        cells.sort(Comparator.comparingInt((MultiblockPattern.Conversion c) -> isCenter(c.pos()) ? 1 : 0)
                .thenComparingInt(c -> c.pos().getY())
                .thenComparingDouble(c -> c.pos().distSqr(worldPosition)));
        return cells;
    }

    /** The own shell parts standing where the target pattern wants nothing, top first. */
    private List<BlockPos> clearsFor(MultiblockPattern target, BlockPos coreAt) {
        List<BlockPos> found = new ArrayList<>();
        if (level == null) return found;
        for (MultiblockPattern.PreviewCell cell : target.previewCells()) {
            if (cell.display() != null) continue;
            BlockPos pos = coreAt.offset(cell.offset().rotate(rotation()));
            if (ownPart(level, pos)) found.add(pos.immutable());
        }
        // Top first, so an upper part is never left over an emptied cell.
        found.sort(Comparator.comparingInt((BlockPos p) -> p.getY()).reversed());
        return found;
    }

    /** Whether this machine's own shell stands at {@code pos}. */
    protected boolean ownPart(Level level, BlockPos pos) {
        BlockState there = level.getBlockState(pos);
        if (ownRealPart(there)) return true;
        if (!ShellParts.isShell(there)) return false;
        BlockState look = ChamberShellBlock.disguiseAt(level, pos);
        return look != null && ownLook(look);
    }

    private boolean isCenter(BlockPos pos) {
        return pos.getX() == worldPosition.getX() && pos.getZ() == worldPosition.getZ();
    }

    // ---- the tick -----------------------------------------------------------

    @Override
    protected void tickFormed() {
        if (level == null) return;
        if (phase == IDLE) {
            tickWorking();
            return;
        }
        long elapsed = level.getGameTime() - phaseStart;
        switch (phase) {
            case GATHER -> {
                gatherTick(elapsed);
                if (elapsed >= gatherTicks()) {
                    setPhase(GROW);
                    onGrowStart();
                }
            }
            case GROW -> {
                // Placed parts land whether or not the next one is built this tick.
                land();
                // At least 1, so a subclass returning 0 or less never divides by zero.
                if (elapsed % Math.max(1, ticksPerStep()) == 0)
                    for (int b = 0; b < blocksPerStep(); b++)
                        if (!growOne()) break;
            }
            case SETTLE -> {
                if (elapsed >= SETTLE_TICKS) finish();
            }
            default -> tickOwnPhase(phase, elapsed);
        }
    }

    /** Tells the clients to animate a part. */
    private void part(int kind, BlockPos at, BlockPos pos, BlockState look, int rise) {
        if (level instanceof ServerLevel sl)
            GrowthPayload.send(sl, kind, growthStyle(), at, pos, look, rise);
    }

    /** Where the growth draws from: above the core. */
    protected BlockPos growthSource() {
        // Follows the core up as it lifts during a growth.
        return worldPosition.above(2 + coreLift);
    }

    /** The animation style of the growth. */
    protected Identifier growthStyle() {
        return com.evbenor.alchyx.AlchyX.id("default");
    }

    /**
     * Takes the next growth step; false when nothing more can be done this
     * step.
     */
    private boolean growOne() {
        if (level == null) return false;
        if (plan == null) {
            // The plan is not saved, so after loading or a move it is rebuilt here from the goal
            // tier.
            MultiblockPattern target = MultiblockPatterns.get(patternOf(goal));
            if (target == null) {
                // With no pattern for the goal, the growth simply stops.
                setPhase(IDLE);
                setAnimationWorking(false);
                return false;
            }
            plan = order(target, coreFor(goal));
            clears = clearsFor(target, coreFor(goal));
        }
        // Clear the old parts first.
        if (clears != null && !clears.isEmpty()) {
            // Old parts are cleared one per call, top first as clearsFor sorted them.
            BlockPos cell = clears.removeFirst();
            // A cell that no longer holds this machine's part is dropped, and the call goes on to
            // build in the same step.
            if (ownPart(level, cell)) {
                BlockState was = ShellParts.isShell(level.getBlockState(cell))
                        ? ChamberShellBlock.disguiseAt(level, cell)
                        : level.getBlockState(cell);
                if (was != null) part(GrowthPayload.SINK, growthSource(), cell, was, 0);
                level.setBlock(cell, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                onPartCleared(cell, was == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : was);
                return true;
            }
        }
        for (MultiblockPattern.Conversion cell : plan) {
            BlockPos pos = cell.pos();
            if (pos.equals(worldPosition)) continue;
            BlockState there = level.getBlockState(pos);
            if (grown(level, cell)) continue;
            // Skipped so a part already counting up is not started a second time.
            if (landingAt(pos)) continue; // counting up, not yet placed
            if (!roomFor(there) && !ShellParts.isShell(there)) {
                if (!pos.equals(blockedAt)) {
                    blockedAt = pos.immutable();
                    say(growthText("blocked", there.getBlock().getName(),
                            pos.getX(), pos.getY(), pos.getZ()));
                }
                // Returning false ends the step's loop in tickFormed; blockedAt keeps the message
                // to one per blocked cell.
                return false;
            }
            blockedAt = null;
            BlockState look = cell.disguise(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            boolean real = cell.result().real();
            boolean hidden = cell.result().hidden();
            boolean restore = cell.result().restore();
            // A floor's base is laid in place rather than raised.
            if (!real && platformBase(pos)) {
                ChamberShellBlock.place(level, pos, look, hidden, restore);
                return true;
            }
            if (!real && platform(pos, look)) {
                // A column waits for the part beneath it to land before it rises.
                Long under = landsAt.get(pos.below());
                // A column on top of a part still counting up waits the same way before it rises.
                if (under != null && level.getGameTime() < under) return false;
                riseColumn(pos);
                return true;
            }
            BlockState existing = ShellParts.isShell(there)
                    ? ChamberShellBlock.disguiseAt(level, pos) : there;
            // A part already of the same block changes in place.
            if ((existing != null && !existing.isAir() && existing.getBlock() == look.getBlock())
                    || growsInPlace(look)) {
                if (real) {
                    level.setBlock(pos, look, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                } else {
                    ChamberShellBlock.place(level, pos, look, cell.result().hidden(),
                            cell.result().restore());
                }
                if (growsInPlace(look)) onPartGrewInPlace(pos, look);
                return true;
            }
            // A part waits for the one beneath it to land.
            Long under = landsAt.get(pos.below());
            // Returns false, ending the step, until the part below has landed; the same cell is
            // tried again on a later step.
            if (under != null && level.getGameTime() < under) return false;
            // Recorded 20 ticks ahead so the part above waits until this one has landed before it
            // starts.
            landsAt.put(pos.immutable(), level.getGameTime() + GrowthPayload.FLY_TICKS);
            // A new shell part in a free cell is placed at once, tied to this core's position
            // unless hidden; real parts and cells already holding a shell wait in landing for the
            // 20 ticks instead.
            if (!real && !ShellParts.isShell(there)) {
                ChamberShellBlock.place(level, pos, look, hidden, restore,
                        hidden ? 0L : worldPosition.asLong(), true);
            } else {
                landing.add(new Landing(pos.immutable(), look, level.getGameTime() + GrowthPayload.FLY_TICKS,
                        real, hidden, restore));
            }
            part(GrowthPayload.EMERGE, growthSource(), pos, look, 0);
            onPartEmerging(pos, look);
            return true;
        }
        // Every part is started: wait for them to land and the core to rise.
        if (!landing.isEmpty()) return false;
        // A core lift that starts uses up this step.
        if (!coreRose && riseCore()) return true;
        if (level.getGameTime() < riseUntil) return false;
        BlockPos to = coreFor(goal);
        BlockState pedestal = pedestalLook();
        onGrowthEnding();
        standing = goal;
        plan = null;
        clears = null;
        // Set straight, without setPhase, and before the move, so the copy taken in moveCore
        // already holds SETTLE and its start; risen() does the syncing afterwards.
        phase = SETTLE;
        phaseStart = level.getGameTime();
        TieredCoreBlockEntity core = to.equals(worldPosition)
                ? this : moveCore(to, pedestal);
        // If the core could not be moved, this entity is still in SETTLE and finishes here on
        // later ticks.
        if (core == null) return false;
        core.risen();
        return false;
    }

    /** What to leave where the core was: the pattern's part there, or the fallback. */
    private @Nullable BlockState pedestalLook() {
        MultiblockPattern target = MultiblockPatterns.get(patternOf(goal));
        if (target != null)
            for (MultiblockPattern.Conversion cell : target.conversions(coreFor(goal), rotation()))
                if (cell.pos().equals(worldPosition))
                    return cell.disguise(Blocks.AIR.defaultBlockState());
        return pedestalFallback();
    }

    /** The core stands in its grown structure: records it and checks the structure. */
    private void risen() {
        if (level == null) return;
        CoreTracker.add(level, worldPosition, patternId());
        requestStructureCheck();
        setChanged();
        syncToClients();
        onAwakened();
    }

    /**
     * Moves the core to {@code to} with its data, leaving {@code leave} where
     * it was (or air). Returns the moved core, or null.
     */
    private @Nullable TieredCoreBlockEntity moveCore(BlockPos to, @Nullable BlockState leave) {
        if (level == null) return null;
        Level world = level;
        BlockPos from = worldPosition;
        // The saved data carries tier, standing, phase, phaseStart, goal, offered and coreRise, so
        // the moved core continues in the settle phase that growOne set just before the move.
        CompoundTag state = saveCustomOnly(world.registryAccess());
        BlockState core = getBlockState();
        BlockState showing = coreHidden(core, false);
        // The moved core always stands shown, even if it was hidden while rising.
        if (showing != null) core = showing; // the moved core is never hidden
        world.setBlock(to, core, Block.UPDATE_ALL);
        if (!(world.getBlockEntity(to) instanceof TieredCoreBlockEntity moved))
            return null;
        moved.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING,
                world.registryAccess(), state));
        // The moved core starts without a build plan; growOne builds one from its own position if
        // it grows again.
        moved.plan = null;
        // Must be set before the old block is replaced below, so this entity's
        // preRemoveSideEffects returns early and neither tears down the structure nor drops what
        // was offered.
        moving = true;
        if (leave != null && !leave.isAir())
            ChamberShellBlock.place(world, from, leave, false, false, 0L);
        else
            world.setBlock(from, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        CoreTracker.add(world, to, moved.patternId());
        return moved;
    }

    /** True once this core has moved to another block. */
    protected boolean isMoving() {
        return moving;
    }

    /**
     * Raises the whole column of floor cells that {@code from} belongs to,
     * from its base up, and the core with it when a floor rises.
     *
     * @param from the cell the column is found from
     */
    private void riseColumn(BlockPos from) {
        if (level == null || plan == null) return;
        // Every floor cell the plan still wants.
        Map<BlockPos, MultiblockPattern.Conversion> floors = new HashMap<>();
        for (MultiblockPattern.Conversion cell : plan) {
            BlockPos pos = cell.pos();
            BlockState look = cell.disguise(Blocks.AIR.defaultBlockState());
            if (pos.equals(worldPosition) || cell.result().real()
                    || !platform(pos, look) || grown(level, cell)) continue;
            floors.put(pos, cell);
        }
        List<BlockPos> column = new ArrayList<>();
        BlockPos bottom = from;
        while (floors.containsKey(bottom.below())) bottom = bottom.below();
        for (BlockPos pos = bottom; floors.containsKey(pos); pos = pos.above())
            column.add(pos);
        int run = column.size();
        int tallest = 1;
        boolean under = false; // a floor, not a pillar
        int perBlock = riseFromBase(column.getFirst(),
                floors.get(column.getFirst()).disguise(Blocks.AIR.defaultBlockState()));
        for (BlockPos pos : column) {
            MultiblockPattern.Conversion cell = floors.get(pos);
            BlockState there = level.getBlockState(pos);
            // A cell with no room is skipped but still counts toward run.
            if (!roomFor(there) && !ShellParts.isShell(there)) continue;
            BlockState look = cell.disguise(Blocks.AIR.defaultBlockState());
            ChamberShellBlock.place(level, pos, look, cell.result().hidden(),
                    cell.result().restore(), cell.result().hidden()
                            ? 0L : worldPosition.asLong(), true);
            boolean pillar = pillar(look);
            // Only a floor cell with a derived height lifts the core with it; pillars and cells
            // with their own height from riseFromBase do not.
            under |= !pillar && perBlock <= 0;
            // Height: riseFromBase when positive, else the whole run for a pillar, else the run
            // capped at the tiers gained: a run of 4 growing from standing 1 to goal 3 rises 2.
            int height = perBlock > 0 ? perBlock
                    : pillar ? run
                    : Math.min(run, Math.max(1, goal - standing));
            tallest = Math.max(tallest, height);
            part(GrowthPayload.RISE, pos, pos, look, height);
            // Each column cell lands after its own rise time, so parts above it wait that long.
            landsAt.put(pos.immutable(), level.getGameTime()
                    + GrowthPayload.riseTicks(height));
        }
        // riseUntil keeps the latest end among every column and the core, so settling waits for
        // all of them.
        riseUntil = Math.max(riseUntil, level.getGameTime()
                + GrowthPayload.riseTicks(tallest));
        if (under && !coreRose) riseCore();
        onColumnRising(from);
    }

    /**
     * Starts the core lifting to where it stands at the goal tier, when it
     * rises straight up and has hidden and shown states. Only tried once per
     * growth; false when the core does not rise this way.
     */
    private boolean riseCore() {
        // Marked first so riseCore is tried at most once per growth, whether it is reached from
        // growOne or from riseColumn and whether or not the lift below actually starts.
        coreRose = true; // never ask again, whatever happens below
        if (level == null) return false;
        BlockPos to = coreFor(goal);
        BlockState core = getBlockState();
        int up = to.getY() - worldPosition.getY();
        BlockState hiding = coreHidden(core, true);
        BlockState showing = coreHidden(core, false);
        // Only a straight lift of at least one block, with both a hidden and a shown state and on
        // the server, is animated; anything else leaves the move to moveCore.
        if (up < 1 || to.getX() != worldPosition.getX() || to.getZ() != worldPosition.getZ()
                || hiding == null || showing == null || !(level instanceof ServerLevel))
            return false;
        coreRise = up;
        // The core is hidden while the clients animate it rising.
        level.setBlock(worldPosition, hiding, Block.UPDATE_CLIENTS);
        syncToClients();
        part(GrowthPayload.RISE, to, to, showing, up);
        // The pedestal rises with it.
        BlockState pedestal = pedestalLook();
        if (pedestal != null && !pedestal.isAir())
            part(GrowthPayload.RISE, worldPosition, worldPosition, pedestal, up);
        onCoreRising(up);
        coreLift = up;
        riseUntil = Math.max(riseUntil, level.getGameTime()
                + GrowthPayload.riseTicks(up));
        return true;
    }

    /** Whether the core is currently in its hidden state. */
    protected boolean coreHiddenNow() {
        BlockState state = getBlockState();
        BlockState hiding = coreHidden(state, true);
        // Counts as hidden only when the hidden state differs from the shown one, so a machine
        // whose two states are equal never reads as rising.
        return hiding != null && state.equals(hiding)
                && !state.equals(coreHidden(state, false));
    }

    /** How far the core has visibly risen right now, eased. */
    protected double visualRise() {
        if (level == null || !coreHiddenNow()) {
            // Reset so the next rise eases from the first tick it is seen, not from an old one.
            risingSeen = -1L;
            return 0.0;
        }
        long now = level.getGameTime();
        int blocks = Math.max(1, coreRise);
        if (risingSeen < 0) risingSeen = now;
        float t = (float) (now - risingSeen) / GrowthPayload.riseTicks(blocks);
        t = Mth.clamp(t, 0.0F, 1.0F);
        // Smoothstep easing, t*t*(3-2t): with coreRise 3, halfway through (t = 0.5) gives 3 * 0.5
        // = 1.5 blocks, and the speed is zero at both ends.
        return blocks * t * t * (3.0F - 2.0F * t);
    }

    /** Ends the count-ups whose time is up, placing each part as it lands. */
    private void land() {
        if (level == null || landing.isEmpty()) return;
        long now = level.getGameTime();
        landing.removeIf(entry -> {
            // Parts whose time has not come stay in the list.
            if (entry.at() > now) return false;
            BlockState there = level.getBlockState(entry.pos());
            // A shell part goes into a shell or free cell; a real part as well, replacing the old
            // tier's shell there.
            if (!entry.real() && (ShellParts.isShell(there) || roomFor(there)))
                ChamberShellBlock.place(level, entry.pos(), entry.look(),
                        entry.hidden(), entry.restore());
            else if (entry.real() && (ShellParts.isShell(there) || roomFor(there)))
                level.setBlock(entry.pos(), entry.look(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Every due entry leaves the list, also one whose cell no longer has room and so gets
            // nothing placed.
            return true;
        });
    }

    private boolean landingAt(BlockPos pos) {
        for (Landing entry : landing)
            if (entry.pos().equals(pos)) return true;
        return false;
    }

    private void finish() {
        if (level == null) return;
        MultiblockPattern pattern = pattern();
        if (pattern != null)
            for (MultiblockPattern.Conversion cell : pattern.conversions(worldPosition, rotation()))
                ChamberShellBlock.settle(level, cell.pos());
        setPhase(IDLE);
        setAnimationWorking(false);
        say(growthText("grown", standing));
    }

    // ---- what falls away with the core --------------------------------------

    @Override
    protected void onStructureChanged(boolean formed) {
        if (level == null) return;
        if (!formed) {
            // A broken structure drops back to standing 1 and any growth stops.
            boolean dirty = standing != 1 || phase != IDLE;
            // How far the core sits above its first-tier place.
            int sink = rise(standing) - rise(1);
            if (phase == GATHER || phase == GROW)
                onGrowthAborted();
            onStructureBroken();
            standing = 1;
            plan = null;
            landing.clear();
            riseUntil = 0L;
            // A core hidden mid-rise is shown again.
            if (coreHiddenNow())
                level.setBlock(worldPosition,
                        coreHidden(getBlockState(), false), Block.UPDATE_CLIENTS);
            phase = IDLE;
            setAnimationWorking(false);
            // The core sinks only when every cell down to its first-tier place is free; otherwise
            // it stays where it is.
            if (sink > 0 && free(worldPosition.below(sink), sink)) {
                // The core sinks back to its first-tier place.
                TieredCoreBlockEntity moved = moveCore(worldPosition.below(sink), null);
                if (moved != null) {
                    moved.setChanged();
                    moved.syncToClients();
                }
            } else if (dirty) {
                setChanged();
                syncToClients();
                CoreTracker.add(level, worldPosition, patternId());
            }
        } else if (tier > standing) {
            // Tiers paid but fallen off: rebuild toward what was paid for.
            startGrowing(tier);
        }
    }

    /** Whether {@code count} cells from {@code bottom} up are free to grow into. */
    private boolean free(BlockPos bottom, int count) {
        if (level == null) return false;
        for (int i = 0; i < count; i++)
            if (!roomFor(level.getBlockState(bottom.above(i)))) return false;
        return true;
    }

    // ---- the client's half ----------------------------------------------------

    @Override
    public void clientTick() {
        if (level == null) return;
        net.minecraft.util.RandomSource r = level.getRandom();
        long t = level.getGameTime() - phaseStart;
        // The client's effects follow the core as it visibly rises.
        double cx = worldPosition.getX() + 0.5, cy = worldPosition.getY() + 0.9 + visualRise();
        double cz = worldPosition.getZ() + 0.5;
        if (phase == GATHER || phase == GROW) clientGrowing(phase, r, t, cx, cy, cz);
        else clientWorking(r, t, cx, cy, cz);
    }

    // ---- speaking ------------------------------------------------------------

    /** Tells nearby players what the machine is up to. */
    protected void say(Component message) {
        notifyNearbyPlayers(message);
    }

    // ---- being broken -------------------------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A core that has moved skips the teardown and the giving back, which now belong to the
        // moved core.
        if (moving) return;
        super.preRemoveSideEffects(pos, state);
        if (level == null || level.isClientSide()) return;
        // What was offered is given back.
        for (Map.Entry<Identifier, Integer> entry : offered.entrySet()) {
            Item item = BuiltInRegistries.ITEM.getValue(entry.getKey());
            int remaining = entry.getValue();
            while (remaining > 0) {
                // Given back in stacks no larger than the item's default size: 100 of a 64-stack
                // item drop as 64 and 36.
                int stack = Math.min(remaining, item.getDefaultMaxStackSize());
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        new ItemStack(item, stack));
                remaining -= stack;
            }
        }
        offered.clear();
    }

    // ---- persistence ---------------------------------------------------------

    private static final Codec<Map<Identifier, Integer>> OFFERED_CODEC =
            Codec.unboundedMap(Identifier.CODEC, Codec.INT);

    /** The tier is kept on the item when the core is picked up. */
    @Override
    protected boolean keepsStateOnItem() {
        return true;
    }

    @Override
    protected void keepOnItem(net.minecraft.nbt.CompoundTag tag) {
        super.keepOnItem(tag);
        // Tier 1 is not written; restoreFromItem then keeps the current tier.
        if (tier > 1) tag.putInt("tier", tier);
    }

    @Override
    protected void restoreFromItem(net.minecraft.nbt.CompoundTag tag) {
        super.restoreFromItem(tag);
        // Clamped into 1..maxTier whatever the item holds.
        tier = Mth.clamp(tag.getIntOr("tier", tier), 1, maxTier());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("tier", tier);
        output.putInt("standing", standing);
        output.putInt("phase", phase);
        output.putLong("phaseStart", phaseStart);
        output.putInt("goal", goal);
        if (!offered.isEmpty()) output.store("offered", OFFERED_CODEC, offered);
        // Written only when it differs from the default 1 that loading falls back to.
        if (coreRise != 1) output.putInt("coreRise", coreRise);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Kept from before loading so a change of standing can be seen.
        int before = standing;
        super.loadAdditional(input);
        tier = Mth.clamp(input.getIntOr("tier", 1), 1, maxTier());
        // Standing never exceeds the tier, and goal stays within 1..maxTier.
        standing = Mth.clamp(input.getIntOr("standing", 1), 1, tier);
        phase = input.getIntOr("phase", IDLE);
        phaseStart = input.getLongOr("phaseStart", 0L);
        goal = Mth.clamp(input.getIntOr("goal", tier), 1, maxTier());
        offered.clear();
        input.read("offered", OFFERED_CODEC).ifPresent(offered::putAll);
        coreRise = input.getIntOr("coreRise", 1);
        // A plan built for another standing is dropped and rebuilt on the next step.
        if (standing != before) plan = null;
    }
}
