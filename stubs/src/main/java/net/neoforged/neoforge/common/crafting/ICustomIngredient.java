// Stand-in for NeoForge's ICustomIngredient, holding only what this mod calls.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** An ingredient with its own test, read through its {@link IngredientType}. */
public interface ICustomIngredient {
    boolean test(ItemStack stack);

    /** The items it may accept, for viewers and lookups. */
    Stream<Holder<Item>> items();

    /** Whether the test looks at the item only. */
    boolean isSimple();

    IngredientType<?> getType();

    SlotDisplay display();
}
