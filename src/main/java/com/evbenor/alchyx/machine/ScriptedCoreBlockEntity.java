/*
 * Runs a multiblock machine core driven by the MachineSpec read from its block state. The spec
 * sizes an item inventory, a tank array and a battery, and splits the inventory and tanks into
 * input indices (below the input count) and output indices (the rest). Each formed tick first
 * calls the hooks, then either searches the installed recipes for one whose inputs each claim a
 * distinct input slot or tank and whose outputs all fit, or advances the running recipe while
 * drawing its energy in per-tick shares. When progress reaches the recipe time, the inputs are
 * extracted in one transaction and the outputs are placed. Content changes and recipe-generation
 * changes mark the lookup stale; automation sees only fenced views, while the menu gets the
 * unfenced inventory and a six-value data block.
 */
package com.evbenor.alchyx.machine;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Generic core of every scripted machine. Holds the items, tanks and
 * battery declared by its {@link MachineSpec}, and advances the cook progress
 * whenever an installed machine recipe matches the contents.
 *
 * <p>Inputs are consumed when a cook completes, and only while all outputs
 * still fit.
 */
public class ScriptedCoreBlockEntity extends MultiblockCoreBlockEntity implements MenuProvider {

    /** guiData: progress, total, energy lo/hi, capacity lo/hi. */
    public static final int DATA_COUNT = 6;

    /**
     * Fixed for the life of the entity; every size, role boundary and limit below is read from it.
     */
    private final MachineSpec spec;
    /**
     * Slots 0 to itemInputs-1 are inputs and slots from itemInputs on are outputs, a split every
     * method here relies on.
     */
    private final ItemStacksResourceHandler items;
    /**
     * Same split as the items: tanks below fluidInputs are inputs, the rest are outputs.
     */
    private final FluidStacksResourceHandler tanks;
    private final SimpleEnergyHandler energy;

    /** Automation views that fence off slots by their spec role. */
    private final ResourceHandler<ItemResource> itemAutomation;
    private final ResourceHandler<FluidResource> fluidAutomation;

    /**
     * Registry key of the running recipe, resolved again on each use through recipe(); null while
     * idle.
     */
    private @Nullable Identifier currentRecipe;
    /**
     * Ticks completed on the current recipe; finish runs once this reaches the recipe time.
     */
    private int progress = 0;

    /** Set whenever the contents change, so the next idle tick looks for a recipe again. */
    private boolean lookupDirty = true;

    /** Recipe generation seen by the last lookup. */
    private int lookupGeneration = -1;

    /**
     * Read-only view polled by the menu; set ignores writes.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ContainerData guiData = new ContainerData() {
        @Override
        public int get(int index) {
            // Reads live state on each call, so the total is the running recipe's time, or 0 while
            // idle.
            MachineRecipe recipe = recipe();
            long stored = energy.getAmountAsLong();
            long capacity = energy.getCapacityAsLong();
            return switch (index) {
                case 0 -> progress;
                case 1 -> recipe == null ? 0 : recipe.time();
                // Energy and capacity are split into 16-bit halves covering the low 32 bits; for
                // example, 70000 stored gives a low half of 4464 and a high half of 1, rebuilt as
                // 1 * 65536 + 4464.
                case 2 -> (int) (stored & 0xFFFF);
                case 3 -> (int) ((stored >>> 16) & 0xFFFF);
                case 4 -> (int) (capacity & 0xFFFF);
                case 5 -> (int) ((capacity >>> 16) & 0xFFFF);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public ScriptedCoreBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(AlchyXRegistries.SCRIPTED_CORE_BE.get(), worldPosition, blockState);
        // The spec must be set first, since the handlers built below are sized from it.
        this.spec = specOf(blockState);
        this.items = createItems(spec, this::onItemsChanged);
        this.tanks = createTanks(spec, this::onTanksChanged);
        // Capacity is at least 1 so a spec without a battery still builds a handler; the second
        // argument is 0 when the spec uses no energy.
        this.energy = new SimpleEnergyHandler(Math.max(1, spec.energyCapacity()),
                spec.usesEnergy() ? spec.energyInput() : 0, 0);
        // The automation views wrap these same handlers, so changes made through them still fire
        // the change callbacks.
        this.itemAutomation = new ItemAutomation(items, spec.itemInputs());
        this.fluidAutomation = new FluidAutomation(tanks, spec.fluidInputs());
    }

    /**
     * The {@link MachineSpec} behind a scripted core block; any other block
     * gets an empty spec keyed by its registry id.
     */
    public static MachineSpec specOf(BlockState state) {
        if (state.getBlock() instanceof ScriptedCoreBlock core) {
            return core.spec();
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return new MachineSpec(id, id, 0, 0, 0, 0, 1, 0, 0);
    }

    /** Builds an item inventory sized by the spec, validating input slots by role. */
    public static ItemStacksResourceHandler createItems(MachineSpec spec, Runnable onChanged) {
        // Size is at least 1, so a spec with no item slots still gets a one-slot handler, which
        // getItemHandler then hides.
        return new ItemStacksResourceHandler(Math.max(1, spec.itemSlots()))
        {
            @Override
            public boolean isValid(int index, ItemResource resource) {
                // Only input indices report valid; output slots are filled by addOutput through
                // set.
                return index < spec.itemInputs();
            }

            @Override
            protected void onContentsChanged(int index, net.minecraft.world.item.ItemStack previousContents) {
                // Runs the owner's callback on every slot change, which marks the recipe lookup
                // stale.
                onChanged.run();
            }
        };
    }

    /** Builds the tank array sized by the spec, validating input tanks by role. */
    public static FluidStacksResourceHandler createTanks(MachineSpec spec, Runnable onChanged) {
        // Every tank shares the one capacity from the spec, and at least one tank always exists.
        return new FluidStacksResourceHandler(Math.max(1, spec.tanks()), spec.tankCapacity()) {
            @Override
            public boolean isValid(int index, FluidResource resource) {
                return index < spec.fluidInputs();
            }

            @Override
            protected void onContentsChanged(int index, FluidStack previousContents) {
                onChanged.run();
            }
        };
    }

    /**
     * Runs after any item slot change: marks the lookup stale, saves, and mirrors slot 0 and the
     * first output slot (index itemInputs) to the animation display.
     */
    private void onItemsChanged() {
        lookupDirty = true;
        setChanged();
        if (spec.itemInputs() > 0) {
            setAnimationDisplay("input", items.copyToList().get(0));
        }
        if (spec.itemOutputs() > 0) {
            setAnimationDisplay("output", items.copyToList().get(spec.itemInputs()));
        }
    }

    /**
     * Tank changes also mark the lookup stale and push the new contents to clients.
     */
    private void onTanksChanged() {
        lookupDirty = true;
        setChanged();
        syncToClients();
    }

    @Override
    public Identifier patternId() {
        return spec.pattern();
    }

    @Override
    protected String machineName() {
        return getBlockState().getBlock().getName().getString();
    }

    @Override
    public ResourceHandler<ItemResource> getItemHandler() {
        // No handler is exposed when the spec declares no item slots, even though a one-slot
        // inventory exists.
        return spec.itemSlots() > 0 ? itemAutomation : null;
    }

    @Override
    public ResourceHandler<FluidResource> getFluidHandler() {
        return spec.tanks() > 0 ? fluidAutomation : null;
    }

    @Override
    public net.neoforged.neoforge.transfer.energy.EnergyHandler getEnergyHandler() {
        // Tanks and battery follow the same rule: null when the spec declares none.
        return spec.usesEnergy() ? energy : null;
    }

    @Override
    protected void onStructureChanged(boolean nowFormed) {
        if (nowFormed) {
            // Formation only calls the hook; tickFormed picks up work on later ticks.
            MachineHooks.get().formed(this);
        } else {
            // Pause, never lose: the operation resets, the recipe is re-sought
            // when it re-forms.
            resetOperation();
            // The hook runs after the reset, so it sees the cleared operation.
            MachineHooks.get().broken(this);
        }
    }

    @Override
    protected void tickFormed() {
        if (level == null) {
            return;
        }
        // Hooks run on every formed tick, idle ones included, before any recipe work.
        MachineHooks.get().tick(this);
        // Resolved by key each tick, so a key that no longer resolves yields null and the tick
        // takes the idle path.
        MachineRecipe recipe = recipe();
        if (recipe == null) {
            // Re-seek whenever the installed recipes change too.
            if (lookupDirty || lookupGeneration != MachineRecipes.generation()) {
                // startNext clears the stale flag even when nothing matches, so an idle machine
                // with unchanged contents skips the search.
                startNext();
            }
            setAnimationWorking(false);
            return;
        }
        // Checked every tick, not only at start, because inputs or output slots can change
        // mid-cook.
        if (!inputsPresent(recipe) || !outputsFit(recipe)) {
            // Inputs pulled away or blocked outputs clear the progress.
            resetOperation();
            setAnimationWorking(false);
            return;
        }
        if (spec.usesEnergy() && recipe.energy() > 0) {
            // Each tick takes the difference of two floored running totals, so the shares add up
            // to exactly recipe.energy(); for example, energy 100 over time 3 gives 33, 33, 34
            // (33-0, 66-33, 100-66).
            long needed = ((long) recipe.energy() * (progress + 1)) / recipe.time()
                    - ((long) recipe.energy() * progress) / recipe.time();
            // Too little energy stalls the tick without resetting progress or drawing anything.
            if (energy.getAmountAsLong() < needed) {
                setAnimationWorking(false);
                return;
            }
            energy.set((int) (energy.getAmountAsLong() - needed));
        }
        progress++;
        setAnimationWorking(true);
        // With progress counted from 0, the last increment makes progress equal the time, and the
        // cook completes on that same tick.
        if (progress >= recipe.time()) {
            finish(recipe);
        }
        setChanged();
    }

    /** Looks for the first matching operation and starts it. */
    private void startNext() {
        // Cleared before searching, so a failed search is not repeated until the contents or the
        // recipe generation change.
        lookupDirty = false;
        lookupGeneration = MachineRecipes.generation();
        // Recipes are tried in forMachine's iteration order, and the first whose inputs and
        // outputs both pass wins.
        for (var entry : MachineRecipes.forMachine(spec.recipeType())) {
            MachineRecipe recipe = entry.getValue();
            if (inputsPresent(recipe) && outputsFit(recipe)) {
                // Hooks may cancel a start; the lookup then waits for the next change.
                if (!MachineHooks.get().starting(this, entry.getKey())) {
                    return;
                }
                currentRecipe = entry.getKey();
                progress = 0;
                startAnimationOperation(recipe.time());
                // The display shows the first item output, or empty for a recipe with only fluid
                // outputs.
                setAnimationDisplay("result", recipe.outputs().isEmpty()
                        ? net.minecraft.world.item.ItemStack.EMPTY
                        : recipe.outputs().getFirst().toStack());
                setChanged();
                return;
            }
        }
    }

    private void finish(MachineRecipe recipe) {
        if (level == null) {
            return;
        }
        // Key captured before it is cleared, for the finished hook.
        Identifier id = currentRecipe;
        // Inputs are taken first, then outputs placed; tickFormed already confirmed that both
        // inputs and outputs pass on this tick.
        consumeInputs(recipe);
        for (MachineRecipe.ItemOutput output : recipe.outputs()) {
            // An output with chance below 1 is kept only when a roll in [0,1) lands below it; for
            // example, chance 0.25 keeps it for rolls from 0 up to just under 0.25.
            if (output.chance() < 1f && level.getRandom().nextFloat() >= output.chance()) {
                continue;
            }
            addOutput(output.toStack());
        }
        for (MachineRecipe.FluidAmount output : recipe.fluidOutputs()) {
            addFluidOutput(output);
        }
        currentRecipe = null;
        progress = 0;
        // Marking the lookup stale makes the next tick search for another run at once.
        lookupDirty = true;
        setAnimationDisplay("result", net.minecraft.world.item.ItemStack.EMPTY);
        finishAnimationOperation();
        if (id != null) {
            MachineHooks.get().finished(this, id);
        }
    }

    /** Reset for any interrupted cook. Starting a new cook is not interruption. */
    private void resetOperation() {
        // Acts only when a cook is in flight, so calls on an idle machine neither re-save nor
        // reset the display.
        if (currentRecipe != null || progress != 0) {
            currentRecipe = null;
            progress = 0;
            lookupDirty = true;
            setAnimationDisplay("result", net.minecraft.world.item.ItemStack.EMPTY);
            setChanged();
        }
    }

    private @Nullable MachineRecipe recipe() {
        return currentRecipe == null ? null : MachineRecipes.get(currentRecipe);
    }

    /**
     * Assigns every recipe input a DISTINCT slot/tank that satisfies it - two
     * inputs of the same item consume two slots, not one. {@code false} when
     * any input has no home.
     */
    private boolean inputsPresent(MachineRecipe recipe) {
        // A recipe passes only when both its item inputs and its fluid inputs find homes.
        return matchSlots(recipe) != null && matchTanks(recipe) != null;
    }

    /** Per recipe input, the slot that will satisfy it; {@code null} on miss. */
    private int @Nullable [] matchSlots(MachineRecipe recipe) {
        var stacks = items.copyToList();
        // Sized to the input slots only, so output slots never satisfy an ingredient.
        boolean[] used = new boolean[spec.itemInputs()];
        int[] matched = new int[recipe.inputs().size()];
        // Greedy first fit in recipe order: each input takes the lowest unused input slot its
        // ingredient accepts; for example, inputs A, A against slots [A, B, A] take slots 0 and 2,
        // and a third A returns null.
        for (int i = 0; i < recipe.inputs().size(); i++) {
            matched[i] = -1;
            for (int s = 0; s < spec.itemInputs(); s++) {
                if (used[s]) {
                    continue;
                }
                if (recipe.inputs().get(i).test(stacks.get(s))) {
                    used[s] = true;
                    matched[i] = s;
                    break;
                }
            }
            if (matched[i] < 0) {
                return null;
            }
        }
        return matched;
    }

    /** Per recipe fluid input, the tank that will satisfy it; {@code null} on miss. */
    private int @Nullable [] matchTanks(MachineRecipe recipe) {
        boolean[] used = new boolean[spec.fluidInputs()];
        int[] matched = new int[recipe.fluidInputs().size()];
        for (int i = 0; i < recipe.fluidInputs().size(); i++) {
            MachineRecipe.FluidAmount want = recipe.fluidInputs().get(i);
            matched[i] = -1;
            for (int t = 0; t < spec.fluidInputs(); t++) {
                if (used[t]) {
                    continue;
                }
                // A tank matches on the same fluid with at least the wanted amount; since each
                // tank serves one input, two inputs of the same fluid need two tanks.
                if (tanks.getResource(t).getFluid() == want.fluid()
                        && tanks.getAmountAsInt(t) >= want.amount()) {
                    used[t] = true;
                    matched[i] = t;
                    break;
                }
            }
            if (matched[i] < 0) {
                return null;
            }
        }
        return matched;
    }

    /** All outputs must fit before anything is consumed - no partial-output loss. */
    private boolean outputsFit(MachineRecipe recipe) {
        // Simulates on copies of the output slots, so nothing real changes while checking.
        List<net.minecraft.world.item.ItemStack> slots = new ArrayList<>();
        for (int s = 0; s < spec.itemOutputs(); s++) {
            slots.add(items.copyToList().get(spec.itemInputs() + s).copy());
        }
        for (MachineRecipe.ItemOutput output : recipe.outputs()) {
            net.minecraft.world.item.ItemStack stack = output.toStack();
            boolean placed = false;
            for (int s = 0; s < slots.size() && !placed; s++) {
                net.minecraft.world.item.ItemStack current = slots.get(s);
                // Each output goes to the first empty copy, or the first copy of the same item and
                // components with room, and later outputs see earlier ones; for example, two
                // outputs of 40 with max 64: the first takes an empty slot to 40, and the second
                // fails there (80 > 64) and needs another slot.
                if (current.isEmpty()) {
                    slots.set(s, stack.copy());
                    placed = true;
                } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(current, stack)
                        && current.getCount() + stack.getCount() <= current.getMaxStackSize()) {
                    current.grow(stack.getCount());
                    placed = true;
                }
            }
            if (!placed) {
                return false;
            }
        }
        // Each fluid output is checked against the current tank contents on its own.
        for (MachineRecipe.FluidAmount output : recipe.fluidOutputs()) {
            if (outputTankFor(output) < 0) {
                return false;
            }
        }
        return true;
    }

    /** An output tank already holding the fluid (or empty), with room for it. */
    private int outputTankFor(MachineRecipe.FluidAmount output) {
        // Scans only output tanks, from fluidInputs to tanks-1, and returns the first fitting one
        // or -1; for example, with capacity 1000 and 800 of the fluid, an output of 200 fits but
        // 201 does not.
        for (int t = spec.fluidInputs(); t < spec.tanks(); t++) {
            FluidResource current = tanks.getResource(t);
            boolean same = current.isEmpty() || current.getFluid() == output.fluid();
            if (same && tanks.getAmountAsInt(t) + output.amount() <= spec.tankCapacity()) {
                return t;
            }
        }
        return -1;
    }

    private void consumeInputs(MachineRecipe recipe) {
        // Slots are re-chosen with the same greedy rule that passed in tickFormed, so the same
        // slots are drawn from.
        int[] slots = matchSlots(recipe);
        int[] tanksUsed = matchTanks(recipe);
        if (slots == null || tanksUsed == null) {
            return;
        }
        // All extractions share one root transaction, committed once at the end.
        try (var tx = Transaction.openRoot()) {
            for (int i = 0; i < slots.length; i++) {
                // Each input takes its ingredient count from the slot it was matched to.
                items.extract(slots[i], items.getResource(slots[i]),
                        recipe.inputs().get(i).count(), tx);
            }
            for (int i = 0; i < tanksUsed.length; i++) {
                tanks.extract(tanksUsed[i], tanks.getResource(tanksUsed[i]),
                        recipe.fluidInputs().get(i).amount(), tx);
            }
            tx.commit();
        }
    }

    private void addOutput(net.minecraft.world.item.ItemStack stack) {
        // The first output slot that is empty, or holds the same resource with room under the
        // stack's max size, is set to the summed amount; if none qualifies, nothing is placed.
        for (int s = spec.itemInputs(); s < spec.itemSlots(); s++) {
            ItemResource resource = items.getResource(s);
            int amount = resource.isEmpty() ? 0 : items.getAmountAsInt(s);
            if (resource.isEmpty()
                    || (resource.equals(ItemResource.of(stack))
                    && amount + stack.getCount() <= stack.getMaxStackSize())) {
                items.set(s, ItemResource.of(stack), amount + stack.getCount());
                return;
            }
        }
    }

    private void addFluidOutput(MachineRecipe.FluidAmount output) {
        // Uses the same tank search as outputsFit, against the tank contents at this point.
        int tank = outputTankFor(output);
        if (tank >= 0) {
            tanks.set(tank, net.neoforged.neoforge.transfer.fluid.FluidResource.of(output.fluid()),
                    tanks.getAmountAsInt(tank) + output.amount());
        }
    }

    // --- accessors for the GUI ---------------------------------------------

    public MachineSpec getSpec() {
        return spec;
    }

    public net.minecraft.world.item.ItemStack getItem(int slot) {
        // Out-of-range slots, including any beyond the spec's item slots, read as EMPTY.
        return slot >= 0 && slot < spec.itemSlots() ? items.copyToList().get(slot) : net.minecraft.world.item.ItemStack.EMPTY;
    }

    public void setItem(int slot, net.minecraft.world.item.ItemStack stack) {
        // Writes outside the spec's slot range are ignored.
        if (slot >= 0 && slot < spec.itemSlots()) {
            items.set(slot,
                    net.neoforged.neoforge.transfer.item.ItemResource.of(stack), stack.getCount());
        }
    }

    public FluidResource getFluid(int tank) {
        return tank >= 0 && tank < spec.tanks() ? tanks.getResource(tank) : FluidResource.EMPTY;
    }

    public int getFluidAmount(int tank) {
        // Tanks outside the spec range read as empty with amount 0.
        return tank >= 0 && tank < spec.tanks() ? tanks.getAmountAsInt(tank) : 0;
    }

    public int getEnergy() {
        return (int) energy.getAmountAsLong();
    }

    public void setEnergy(int amount) {
        if (spec.usesEnergy()) {
            // Clamped to 0..energyCapacity, and ignored when the spec uses no energy.
            energy.set(Math.clamp(amount, 0, spec.energyCapacity()));
        }
    }

    public @Nullable Identifier getCurrentRecipe() {
        return currentRecipe;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isWorking() {
        return isAnimationWorking();
    }

    // --- MenuProvider -------------------------------------------------------

    @Override
    public void openGui(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The block position is written into the opening buffer for the client side of the
            // menu.
            serverPlayer.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
        }
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(
            int containerId, Inventory playerInventory, Player player) {
        // The menu gets the unfenced inventory and guiData, not the automation views.
        return new MachineMenu(containerId, playerInventory, this, items, guiData);
    }

    public boolean stillValid(Player player) {
        return withinReach(player);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Only on the server, and only item contents are dropped, each at the block centre.
        if (level != null && !level.isClientSide()) {
            for (net.minecraft.world.item.ItemStack stack : items.copyToList()) {
                if (!stack.isEmpty()) {
                    net.minecraft.world.Containers.dropItemStack(level,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                }
            }
        }
    }

    // --- NBT ----------------------------------------------------------------

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("items"));
        tanks.serialize(output.child("tanks"));
        energy.serialize(output.child("energy"));
        // The key is omitted while idle, and loading then reads null.
        if (currentRecipe != null) {
            output.store("recipe", net.minecraft.resources.Identifier.CODEC, currentRecipe);
        }
        output.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        items.deserialize(input.childOrEmpty("items"));
        tanks.deserialize(input.childOrEmpty("tanks"));
        energy.deserialize(input.childOrEmpty("energy"));
        // Progress is restored along with the key, so a saved cook resumes where it stopped.
        currentRecipe = input.read("recipe", net.minecraft.resources.Identifier.CODEC).orElse(null);
        progress = input.getIntOr("progress", 0);
        // Forces a fresh recipe lookup once the machine is idle.
        lookupDirty = true;
    }

    /** Automation may only insert into input slots and only extract from output slots. */
    private record ItemAutomation(ItemStacksResourceHandler inner, int inputs)
            implements ResourceHandler<ItemResource>
    {
        /**
         * Size, resource and amount queries pass straight through, so automation sees every slot,
         * inputs included.
         */
        @Override public int size() { return inner.size(); }
        @Override public ItemResource getResource(int index) { return inner.getResource(index); }
        @Override public long getAmountAsLong(int index) { return inner.getAmountAsLong(index); }
        @Override public long getCapacityAsLong(int index, ItemResource resource) {
            return inner.getCapacityAsLong(index, resource);
        }
        @Override public boolean isValid(int index, ItemResource resource) {
            // Valid only below the input count and where the inner handler also agrees.
            return index < inputs && inner.isValid(index, resource);
        }
        @Override public int insert(int index, ItemResource resource, int amount,
                net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            // An insert into an output index moves nothing and reports 0.
            return index < inputs ? inner.insert(index, resource, amount, tx) : 0;
        }
        @Override public int extract(int index, ItemResource resource, int amount,
                net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            // An extract from an input index reports 0, so automation can only take from output
            // slots.
            return index >= inputs ? inner.extract(index, resource, amount, tx) : 0;
        }
    }

    /** Same contract as {@link ItemAutomation}, for tanks. */
    private record FluidAutomation(net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler inner, int inputs)
            implements ResourceHandler<FluidResource>
    {
        /**
         * Queries pass through unchanged, as in ItemAutomation.
         */
        @Override public int size() { return inner.size(); }
        @Override public FluidResource getResource(int index) { return inner.getResource(index); }
        @Override public long getAmountAsLong(int index) { return inner.getAmountAsLong(index); }
        @Override public long getCapacityAsLong(int index, FluidResource resource) {
            return inner.getCapacityAsLong(index, resource);
        }
        @Override public boolean isValid(int index, FluidResource resource) {
            return index < inputs && inner.isValid(index, resource);
        }
        @Override public int insert(int index, FluidResource resource, int amount,
                net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            // Inserts are limited to input tanks and extracts to output tanks, with 0 reported
            // otherwise.
            return index < inputs ? inner.insert(index, resource, amount, tx) : 0;
        }
        @Override public int extract(int index, FluidResource resource, int amount,
                net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            return index >= inputs ? inner.extract(index, resource, amount, tx) : 0;
        }
    }
}
