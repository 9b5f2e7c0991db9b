package com.evbenor.alchyx.rift;

import com.evbenor.alchyx.registry.AlchyXRegistries;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * An ingredient that tests true only for rifted items <b>at or above a given
 * level</b> — {@code level} 3 takes any Deep-Rifted or deeper item (see {@link RiftMark}).
 */
public record RiftedIngredient(int level) implements ICustomIngredient {

    /**
     * A missing "level" decodes as 1, meaning any rifted item. Values outside 1..TOP fail to
     * decode, but the record constructor does not check the range.
     */
    public static final MapCodec<RiftedIngredient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, RiftMark.TOP).optionalFieldOf("level", 1).forGetter(RiftedIngredient::level))
            .apply(i, RiftedIngredient::new));

    // The items the ingredient shows; the test itself accepts any rifted item.
    private static final List<Item> SHOWN = List.of(
            Items.CARROT, Items.POTATO, Items.BEETROOT, Items.APPLE, Items.MELON_SLICE, Items.SWEET_BERRIES,
            Items.COD, Items.SALMON, Items.BEEF, Items.PORKCHOP, Items.MUTTON, Items.CHICKEN,
            Items.HONEY_BOTTLE, Items.RAW_IRON, Items.RAW_COPPER, Items.RAW_GOLD);

    /**
     * Builds the sample stacks displayed for a level. Replaceable; volatile so a
     * replacement is seen by all threads.
     */
    public static volatile IntFunction<List<ItemStack>> samples = level -> {
        List<ItemStack> all = new ArrayList<>(SHOWN.size());
        for (Item item : SHOWN) {
            ItemStack stack = new ItemStack(item);
            // mark() clamps, so a level outside 1..TOP shows samples at the clamped level.
            RiftMark.mark(stack, level);
            // Samples always show the glint.
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            all.add(stack);
        }
        return all;
    };

    @Override
    public boolean test(ItemStack stack) {
        // levelOf never exceeds TOP, so a level above TOP matches nothing. A level of 0 or less
        // matches every stack, unrifted ones included.
        return RiftMark.levelOf(stack) >= level;
    }

    @Override
    public Stream<Holder<Item>> items() {
        // The shown items, for generic item lookups.
        return SHOWN.stream().map(Item::builtInRegistryHolder);
    }

    @Override
    public boolean isSimple() {
        // Matching depends on the stack's data, not only its item.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return AlchyXRegistries.RIFTED_INGREDIENT.get();
    }

    @Override
    public SlotDisplay display() {
        List<SlotDisplay> choices = new ArrayList<>();
        // A replacement samples function may return empty stacks; they are skipped here. An empty
        // list gives an empty Composite.
        for (ItemStack sample : samples.apply(level)) {
            if (!sample.isEmpty()) choices.add(new SlotDisplay.ItemStackSlotDisplay(
                    new ItemStackTemplate(sample.getItem(), sample.getComponentsPatch())));
        }
        return new SlotDisplay.Composite(choices);
    }
}
