/*
 * Forms the example press and empties a water bucket onto the block one east of and below the
 * core. One tick passes, then the player uses the core to open its menu. The client screen must be
 * a `MachineScreen` whose menu points at the core. Two frames are then drawn with a point over the
 * energy bar and over the first tank, and the texts and tooltips they produce are read.
 */
package com.evbenor.alchyx.client.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.machine.MachineLayout;
import com.evbenor.alchyx.machine.MachineMenu;
import com.evbenor.alchyx.machine.Press;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import java.text.NumberFormat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** JOBS.md 6, screen half: the machine menu opened on the server shows MachineScreen on the client. */
class MachineScreenTest {
    private static final BlockPos CORE = new BlockPos(40, 65, 0);

    @Test
    void theClickedMachineShowsItsScreenWithLabelsAndEnergyAndTankTooltips() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        game.player.setPos(40.5, 65, 3.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // The bucket is used on the top face of the block at offset (1, -1, 0), and 1000 mB later
        // appear in the first tank.
        game.player.gameMode.useItemOn(CORE.offset(1, -1, 0), Direction.UP, InteractionHand.MAIN_HAND);
        // The core sends its tanks to the client at its next tick.
        game.tick(1);
        game.player.gameMode.useItemOn(CORE, Direction.SOUTH, InteractionHand.MAIN_HAND);

        MachineScreen screen = assertInstanceOf(MachineScreen.class, game.minecraft.screen);
        MachineMenu menu = screen.getMenu();
        assertEquals(machine.getBlockPos(), menu.getCorePos());
        MachineLayout layout = menu.layout();
        // Expected numbers go through the same default-locale integer format, so grouping such as
        // "1,000" matches whatever the screen prints.
        NumberFormat n = NumberFormat.getIntegerInstance();

        // The point is 2 pixels into the energy bar and 20 below the tank row's top, measured from
        // the screen's top-left.
        GuiGraphicsExtractor energy = game.frame(screen.getLeftPos() + layout.energyX + 2, screen.getTopPos() + layout.tankY() + 20).gui();
        assertTrue(energy.texts.contains(machine.getDisplayName().getString()), "the title label");
        // The energy tooltip must read 0 of a 1000 FE capacity, and it can only show that capacity
        // once it has been synced to the client menu.
        assertEquals("0 / " + n.format(1000) + " FE", energy.tooltip.getFirst().getString(), "capacity synced to the client menu");

        GuiGraphicsExtractor tank = game.frame(screen.getLeftPos() + layout.tankX[0] + 4, screen.getTopPos() + layout.tankY() + 20).gui();
        // Only the end of the first tank's tooltip is checked, 1000 of 4000 mB, so the fluid name
        // before the colon is free to vary.
        assertTrue(tank.tooltip.getFirst().getString().endsWith(": " + n.format(1000) + " / " + n.format(4000) + " mB"));
    }
}
