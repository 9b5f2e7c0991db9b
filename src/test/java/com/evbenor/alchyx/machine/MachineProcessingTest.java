/*
 * Runs the formed example press end to end. Items, fluid and energy go in through one shell's
 * block capabilities, each inside a committed transaction. The first test then ticks partway into
 * the crush_iron recipe, checks that a save-and-load copy of the core keeps its progress, energy
 * and fluid, and ticks on to the finished result. The second test checks that an input matching a
 * recipe of another machine type is left untouched.
 */
package com.evbenor.alchyx.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evbenor.alchyx.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** JOBS.md 5: a formed machine takes inputs through any shell and runs its recipe type's recipe. */
class MachineProcessingTest {
    private static final BlockPos CORE = new BlockPos(20, 65, 0);
    /**
     * The offset (1, 0, 1) is a corner iron block of the press, one of its shells.
     */
    private static final BlockPos SHELL = CORE.offset(1, 0, 1);

    @Test
    void runsTheRecipeFromInputsGivenThroughAShellAndKeepsItsStateAcrossSaves() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ServerLevel level = game.server.overworld();
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        // The side is null for all three lookups, so the shell is asked without a face.
        var items = level.getCapability(Capabilities.Item.BLOCK, SHELL, null);
        var fluids = level.getCapability(Capabilities.Fluid.BLOCK, SHELL, null);
        var energy = level.getCapability(Capabilities.Energy.BLOCK, SHELL, null);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(2, items.insert(0, ItemResource.of(new ItemStack(Items.RAW_IRON)), 2, tx));
            assertEquals(1000, fluids.insert(0, FluidResource.of(Fluids.WATER), 1000, tx));
            assertEquals(100, energy.insert(100, tx), "a tenth of the capacity a tick");
            tx.commit();
        }
        // Four more inserts of 100 bring the stored total to 500. The check below that 100 FE is
        // left after the 400 FE recipe depends on every one of them succeeding.
        for (int i = 0; i < 4; i++) {
            try (Transaction tx = Transaction.openRoot()) {
                energy.insert(100, tx);
                tx.commit();
            }
        }

        // The machine needs twenty ticks to be partway through the recipe, which is what makes the
        // save-and-load check below meaningful.
        game.tick(20);
        assertEquals(Identifier.parse("example:crush_iron"), machine.getCurrentRecipe());
        // Saved and loaded halfway, the cook goes on where it was.
        ScriptedCoreBlockEntity copy = new ScriptedCoreBlockEntity(CORE, machine.getBlockState());
        copy.loadFrom(machine.saveCustomOnly(level.registryAccess()), level.registryAccess());
        assertEquals(machine.getProgress(), copy.getProgress());
        assertEquals(machine.getEnergy(), copy.getEnergy());
        assertEquals(1000, copy.getFluidAmount(0));

        // Thirty more ticks, fifty in all, are enough for the cook to finish on the original
        // machine; the copy is not ticked.
        game.tick(30);
        assertNull(machine.getCurrentRecipe());
        assertEquals(100, machine.getEnergy(), "the recipe's 400 FE were paid");
        assertEquals(0, machine.getFluidAmount(0));
        try (Transaction tx = Transaction.openRoot()) {
            // Slot 0 is the input and gives nothing back even though it is asked for one raw iron.
            assertEquals(0, items.extract(0, ItemResource.of(new ItemStack(Items.RAW_IRON)), 1, tx), "inputs are not taken out");
            assertEquals(3, items.extract(1, ItemResource.of(new ItemStack(Items.RAW_COPPER)), 64, tx));
            tx.commit();
        }
        assertEquals(ItemStack.EMPTY, machine.getItem(2), "a chance of 0 never comes out");
    }

    @Test
    void aRecipeForAnotherMachineTypeDoesNotRun() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        // example:dry_apples takes one raw iron, but it belongs to example:firing.
        machine.setItem(0, new ItemStack(Items.RAW_IRON));
        // Thirty ticks is long enough to show that nothing starts: the single raw iron is still in
        // slot 0 afterwards.
        game.tick(30);
        assertNull(machine.getCurrentRecipe());
        assertEquals(1, machine.getItem(0).getCount());
    }
}
