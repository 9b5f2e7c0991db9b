/*
 * Checks that KubeJS-style listeners registered for the example:press machine hear its formed,
 * tick, operation starting, operation finished and broken events. Cancelling a starting event
 * keeps the recipe from starting. The listeners are added once in a static block and only append
 * event names to a shared list, which the test clears and then reads in order. A listener for
 * example:kiln must record nothing. A static flag turns the veto on only for the ticks in which
 * the start should be refused.
 */
package com.evbenor.alchyx.compat.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.machine.Press;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** JOBS.md 7: server script listeners hear their machine's events, and a cancel vetoes a start. */
class AlchyXEventsTest {
    private static final Identifier PRESS = Identifier.parse("example:press");
    private static final BlockPos CORE = new BlockPos(60, 65, 0);
    /**
     * Static because the listeners outlive each test. It is cleared at the start of the test, so
     * only this run's events count.
     */
    private static final List<String> HEARD = new ArrayList<>();
    /**
     * The starting listener reads this flag on each event, so it must be reset after the vetoed
     * ticks.
     */
    private static boolean veto;

    static {
        // The listeners a server script would add; they stay for the JVM, so they only record.
        AlchyXEvents.FORMED.listen(PRESS, e -> HEARD.add("formed"));
        AlchyXEvents.BROKEN.listen(PRESS, e -> HEARD.add("broken"));
        AlchyXEvents.OPERATION_STARTING.listen(PRESS, (MachineOperationKubeEvent e) -> {
            HEARD.add("starting " + e.getRecipeId());
            // Cancelling the event keeps the press from taking the recipe.
            if (veto) e.cancel();
        });
        AlchyXEvents.OPERATION_FINISHED.listen(PRESS, (MachineOperationKubeEvent e) -> HEARD.add("finished " + e.getRecipeId()));
        AlchyXEvents.TICK.listen(PRESS, e -> HEARD.add("tick"));
        // This listener is for another machine, so any record starting with "kiln" means events
        // leaked across machine ids.
        AlchyXEvents.FORMED.listen(Identifier.parse("example:kiln"), e -> HEARD.add("kiln formed"));
    }

    @Test
    void listenersOfTheMachineHearItsEventsAndACancelStopsTheStart() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        HEARD.clear();
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        // After Press.formed returns, the first record is the forming and the last is a tick, so
        // the machine has already ticked since forming.
        assertEquals("formed", HEARD.getFirst());
        assertEquals("tick", HEARD.getLast());

        fill(machine);
        veto = true;
        try {
            game.tick(5);
        } finally {
            // The finally block clears the veto even if a tick throws, so later starts are not
            // refused.
            veto = false;
        }
        // No recipe is running after the veto.
        assertNull(machine.getCurrentRecipe());
        assertEquals(1, HEARD.stream().filter(h -> h.startsWith("starting")).count(), "a vetoed start waits for a change");

        // A change of contents lets the lookup try again.
        machine.setEnergy(1000);
        // Changing the energy and raw iron count changes the contents, which lets the recipe
        // lookup run again now that the veto is off.
        machine.setItem(0, new ItemStack(Items.RAW_IRON, 3));
        game.tick(45);
        // The first start is the vetoed one. In the 45 ticks the second start runs to its finish;
        // crush_iron takes 2 s, which is 40 ticks.
        assertEquals(List.of("starting example:crush_iron", "starting example:crush_iron", "finished example:crush_iron"),
                HEARD.stream().filter(h -> h.startsWith("starting") || h.startsWith("finished")).toList());

        // Removing the block at offset (1, 0, 1) breaks the press's structure; false means no
        // drops. The next tick reports broken.
        game.server.overworld().destroyBlock(CORE.offset(1, 0, 1), false);
        game.tick(1);
        assertEquals("broken", HEARD.getLast());
        assertEquals(0, HEARD.stream().filter(h -> h.startsWith("kiln")).count());
    }

    private static void fill(ScriptedCoreBlockEntity machine) {
        // Puts in crush_iron's inputs: 2 raw iron in slot 0 and 1000 mB of water in tank 0.
        machine.setItem(0, new ItemStack(Items.RAW_IRON, 2));
        try (Transaction tx = Transaction.openRoot()) {
            machine.getFluidHandler().insert(0, FluidResource.of(Fluids.WATER), 1000, tx);
            // The insert takes effect because the transaction is committed before the try block
            // closes it.
            tx.commit();
        }
    }
}
