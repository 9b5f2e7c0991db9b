/*
 * Keeps one upgrade slot per upgrade type, in the order of the given type list, and backs it with
 * a NeoForge item handler that refuses any item in a slot whose type does not match. Tier,
 * corruption, maximum corruption and the installed colours are all derived on demand from the
 * stored items, so nothing else has to be kept in step. Every content change runs the callback
 * given to the constructor. Saving and loading use an "upgrades" child, and loading refits the
 * saved slots to the current type count.
 */
package com.evbenor.alchyx.upgrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

public class UpgradeStorage {

    public static final String CORRUPTION = "corruption";

    private final List<UpgradeType> types;
    private final ItemStacksResourceHandler handler;

    public UpgradeStorage(List<UpgradeType> types, Runnable onChanged) {
        // The copy fixes the slot order: slot i always belongs to types.get(i), and the handler is
        // built with one slot per type.
        this.types = List.copyOf(types);
        this.handler = createHandler(this.types, onChanged);
    }

    public static ItemStacksResourceHandler createHandler(List<UpgradeType> types, Runnable onChanged) {
        return new ItemStacksResourceHandler(types.size()) {
            @Override
            public boolean isValid(int index, ItemResource resource) {
                // A slot takes only an UpgradeItem whose type is the very type at that index, so
                // two types can never share a slot.
                return resource.getItem() instanceof UpgradeItem upgrade
                        && index < types.size() && upgrade.type() == types.get(index);
            }

            @Override
            protected void onContentsChanged(int index, ItemStack previousContents) {
                onChanged.run();
            }

            @Override
            public void deserialize(ValueInput input) {
                super.deserialize(input);
                // Saved data may hold a different slot count than the current type list, so it is
                // cut or padded to match. With 3 saved slots and 5 types, slots 0 to 2 are kept
                // and 3 to 4 stay empty. With 5 saved and 3 types, the last 2 stacks are dropped.
                if (stacks.size() != types.size()) {
                    NonNullList<ItemStack> fitted = NonNullList.withSize(types.size(), ItemStack.EMPTY);
                    for (int slot = 0; slot < Math.min(stacks.size(), fitted.size()); slot++) {
                        fitted.set(slot, stacks.get(slot));
                    }
                    setStacks(fitted);
                }
            }
        };
    }

    public List<UpgradeType> types() {
        return types;
    }

    public ItemStacksResourceHandler handler() {
        return handler;
    }

    /**
     * A type absent from the list yields the empty stack. The result is a fresh stack of count 1
     * built from the slot's resource, not the stored stack itself.
     */
    public ItemStack stack(UpgradeType type) {
        int slot = types.indexOf(type);
        if (slot < 0 || slot >= handler.size()) {
            return ItemStack.EMPTY;
        }
        ItemResource resource = handler.getResource(slot);
        return resource.isEmpty() ? ItemStack.EMPTY : resource.toStack(1);
    }

    public int tier(UpgradeType type) {
        return UpgradeItem.tierOf(stack(type), type);
    }

    /**
     * Adds each type's tier, so types at tiers 2, 0 and 1 give 3. maxCorruption below gives the
     * matching upper bound from each maxTier.
     */
    public int corruption() {
        int sum = 0;
        for (UpgradeType type : types) {
            sum += tier(type);
        }
        return sum;
    }

    public int maxCorruption() {
        int sum = 0;
        for (UpgradeType type : types) {
            sum += type.maxTier();
        }
        return sum;
    }

    public List<Integer> installedColors() {
        List<Integer> colors = new ArrayList<>();
        for (UpgradeType type : types) {
            if (tier(type) > 0) {
                colors.add(type.color());
            }
        }
        return colors;
    }

    /**
     * Each non-empty slot is spawned at the centre of the block at pos. The slots themselves are
     * left as they are.
     */
    public void dropAll(Level level, BlockPos pos) {
        for (ItemStack stack : handler.copyToList()) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
        }
    }

    public void save(ValueOutput output) {
        handler.serialize(output.child("upgrades"));
    }

    public void load(ValueInput input) {
        handler.deserialize(input.childOrEmpty("upgrades"));
    }
}
