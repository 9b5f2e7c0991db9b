/*
 * Checks what the JEI plugin hands JEI once a world is joined with the example content and a test
 * pack. JEI gets one category per machine recipe type, in order, with a title taken from the core.
 * Each category gets its recipes, leaving out the pack's recipe for a machine that no core runs.
 * Each core is registered as the catalyst of its category. A recipe's slot layout and info text
 * are checked as well. The extra GUI areas come out empty for the press screen and equal to the
 * upgrade tab's rectangle for an addon menu that has upgrades.
 */
package com.evbenor.alchyx.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.client.UpgradeTab;
import com.evbenor.alchyx.machine.MachineRecipe;
import com.evbenor.alchyx.machine.MachineRecipes;
import com.evbenor.alchyx.machine.Press;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import mezz.jei.api.Jei;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

/** JOBS.md 17: on joining a world JEI gets a category per machine recipe type, its recipes, cores and the upgrade tab area. */
class AlchyXJeiPluginTest {
    /** A recipe for a machine no core runs. */
    private static final Path PACK = Path.of("src/test/resources/packs/jei");
    /**
     * The core goes at x 80, away from the other blocks this test touches.
     */
    private static final BlockPos CORE = new BlockPos(80, 65, 0);

    @Test
    void eachRecipeTypeGetsItsCoresRecipesAndLaidOutSlots() {
        TestGame game = TestGame.start(TestGame.EXAMPLE, PACK);
        Jei jei = Jei.get();
        Block kiln = BuiltInRegistries.BLOCK.getValue(Identifier.parse("example:kiln"));
        // These recipe types are built with the same namespace, path and class as the plugin's, so
        // they can be used as keys into JEI's maps.
        IRecipeType<MachineRecipe> pressing = IRecipeType.create("example", "pressing", MachineRecipe.class);
        IRecipeType<MachineRecipe> firing = IRecipeType.create("example", "firing", MachineRecipe.class);
        MachineRecipe crush = MachineRecipes.client().get(Identifier.parse("example:crush_iron"));
        MachineRecipe dry = MachineRecipes.client().get(Identifier.parse("example:dry_apples"));

        // Copying the key set into a list makes the order of the categories part of the check.
        assertEquals(List.of(pressing, firing), List.copyOf(jei.categories.keySet()));
        assertEquals(Press.CORE.getName().getString(), jei.categories.get(pressing).getTitle().getString());
        // The three client recipes are crush_iron, dry_apples and the test pack's orphan recipe.
        assertEquals(3, MachineRecipes.client().size(), "the test pack's recipe reached the client");
        assertEquals(Map.of(pressing, List.of(crush), firing, List.of(dry)), jei.recipes, "the orphan recipe is left out");
        // Catalysts are compared by item: the press core for pressing and the kiln block for
        // firing.
        assertEquals(List.of(Press.CORE.asItem()), jei.catalysts.get(pressing).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(kiln.asItem()), jei.catalysts.get(firing).stream().map(ItemStack::getItem).toList());

        Jei.Layout layout = jei.layouts.get(crush);
        // Inputs come before outputs. The fluid is shown in mB, and the gold output carries its
        // chance as a tooltip line.
        assertEquals(List.of("in 2 minecraft:raw_iron", "in 1000 mB minecraft:water", "out 3 minecraft:raw_copper",
                "out 1 minecraft:raw_gold, 0% chance"), layout.getSlotViews().stream().map(AlchyXJeiPluginTest::describe).toList());
        // The info text gives the duration and energy of crush_iron.
        assertEquals(List.of("2 s, 400 FE"), layout.texts);

        // The press's screen has no upgrade slots; an addon's upgrade menu reports its tab.
        game.server.overworld().setBlock(CORE, Press.CORE.defaultBlockState(), Block.UPDATE_ALL);
        game.player.setPos(80.5, 65, 3.5);
        game.player.gameMode.useItemOn(CORE, Direction.SOUTH, InteractionHand.MAIN_HAND);
        // The press screen opened by using its core adds no extra area.
        assertEquals(List.of(), jei.guiExtraAreas((AbstractContainerScreen<?>) game.minecraft.screen));

        // Replacing the press with a vault gives a block entity that the vault menu can be built
        // on.
        game.server.overworld().setBlock(CORE, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Vault vault = (Addon.Vault) game.server.overworld().getBlockEntity(CORE);
        // An anonymous subclass is needed because AbstractContainerScreen is abstract. 176 and 166
        // are the image width and height passed to it.
        var upgrades = new AbstractContainerScreen<>(new Addon.VaultMenu(2, game.player.getInventory(), vault),
                game.player.getInventory(), Component.literal("Vault"), 176, 166) {
        };
        game.minecraft.setScreen(upgrades);
        // The expected rectangle is the upgrade tab placed at UpgradeTab.X and UpgradeTab.Y from
        // the screen's left and top, with the height UpgradeTab.height gives for 1.
        assertEquals(List.of(new Rect2i(upgrades.getLeftPos() + UpgradeTab.X, upgrades.getTopPos() + UpgradeTab.Y,
                UpgradeTab.WIDTH, UpgradeTab.height(1))), jei.guiExtraAreas(upgrades));
    }

    /** A slot as a player reads it: its role, its ingredients and its tooltip lines. */
    private static String describe(IRecipeSlotView slot) {
        // The text starts with the slot's role, then adds each ingredient in slot order.
        StringBuilder text = new StringBuilder(slot.isOutput() ? "out" : "in");
        for (Object ingredient : slot.getIngredients()) {
            text.append(switch (ingredient) {
                // An item prints its count and registry id, for example " 2 minecraft:raw_iron". A
                // fluid prints its amount in mB and its id. Anything else falls back to its string
                // form.
                case ItemStack stack -> " " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
                case FluidStack fluid -> " " + fluid.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(fluid.getFluid());
                default -> " " + ingredient;
            });
        }
        // Each tooltip line follows after a comma, which is how ", 0% chance" ends the gold
        // output.
        slot.getTooltip().forEach(line -> text.append(", ").append(line.getString()));
        return text.toString();
    }
}
