/*
 * Checks rift marking in two ways. A rifted recipe input from the rift test pack accepts a stack
 * only when its mark level is at least the recipe's level. RiftMark.cooked gives back a plain
 * input's result as the same instance, and sends a marked input through the transformer registered
 * with onCooked. An old boolean custom-data mark is read as level 3.
 */
package com.evbenor.alchyx.rift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.machine.MachineRecipe;
import com.evbenor.alchyx.machine.MachineRecipes;

import java.nio.file.Path;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** JOBS.md 12: the rifted ingredient in a machine recipe, and cooking a rifted input. */
class RiftedIngredientTest {
    @Test
    void aRecipesRiftedInputTakesOnlyStacksMarkedAtLeastItsLevel() {
        // The machine recipe rifttest:rifted_stew comes from this test pack; its first input is
        // the rifted one.
        TestGame.start(Path.of("src/test/resources/packs/rift"));
        MachineRecipe.ItemInput input = MachineRecipes.get(Identifier.parse("rifttest:rifted_stew")).inputs().get(0);
        ItemStack plain = new ItemStack(Items.CARROT);
        ItemStack shallow = plain.copy();
        ItemStack deep = plain.copy();
        RiftMark.mark(shallow, 1);
        RiftMark.mark(deep, 2);
        assertFalse(input.test(plain));
        assertFalse(input.test(shallow), "marked 1, below the recipe's level 2");
        assertTrue(input.test(deep));
    }

    @Test
    void cookingARiftedInputGoesThroughTheRegisteredTransformer() {
        // The transformer sets the result count to RiftMark.times of the input's level.
        RiftMark.onCooked((input, result) -> result.copyWithCount(RiftMark.times(RiftMark.levelOf(input))));
        ItemStack result = new ItemStack(Items.APPLE);
        ItemStack potato = new ItemStack(Items.POTATO);
        // A potato that has not been marked yet gets back the very same result object.
        assertSame(result, RiftMark.cooked(potato, result), "a plain input is not transformed");
        RiftMark.mark(potato, 4);
        assertEquals(4, RiftMark.levelOf(potato));
        // Issue 18: a stack with the older boolean mark reads as level 3.
        ItemStack old = new ItemStack(Items.POTATO);
        CustomData.update(DataComponents.CUSTOM_DATA, old, tag -> tag.putBoolean("alchyfarm_rifted", true));
        assertEquals(3, RiftMark.levelOf(old));
        // The potato is marked at level 4, and the result count is 3, so RiftMark.times(4) is 3
        // here.
        assertEquals(3, RiftMark.cooked(potato, result).getCount());
    }
}
