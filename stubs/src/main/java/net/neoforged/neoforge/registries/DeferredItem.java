// Stand-in for NeoForge's DeferredItem, holding only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item registered later. */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    protected DeferredItem(Identifier id) {
        super(Registries.ITEM, id);
    }

    public ItemStack toStack() {
        return new ItemStack(get());
    }
}
