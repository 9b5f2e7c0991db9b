package com.evbenor.alchyx.rift;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jspecify.annotations.Nullable;

/**
 * Marks a stack as rifted at a given {@linkplain #levelOf level}, stored in its
 * custom data and capped at {@link #TOP}.
 *
 * <p>Cooked results of rifted inputs are passed through the registered
 * {@linkplain #onCooked cook transformers}; the first one that returns a stack
 * decides the output.
 */
public final class RiftMark {

    /** The deepest mark. */
    public static final int TOP = 6;

    private static final String MARK = "alchyfarm_rifted";

    private RiftMark() {
    }

    /** 0 = not rifted. */
    public static int levelOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            // An older boolean mark is a byte tag, which the int read would take as level 1.
            int level = tag.get(MARK) instanceof ByteTag ? 0 : tag.getIntOr(MARK, 0);
            // Stored levels above TOP read as TOP (a stored 9 reads as 6). Zero or a negative
            // value falls through to the older checks below.
            if (level > 0) return Math.min(TOP, level);
            // An older boolean mark reads as level 3.
            if (tag.getBooleanOr(MARK, false)) return 3;
        }
        // Items carrying only the glint and a "Rifted " name also read as level 3.
        Component name = stack.get(DataComponents.ITEM_NAME);
        return Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))
                && name != null && name.getString().startsWith("Rifted ") ? 3 : 0;
    }

    public static boolean isRifted(ItemStack stack) {
        return levelOf(stack) > 0;
    }

    /** Mark the stack rifted at {@code level} (clamped to 1..{@link #TOP}). */
    public static void mark(ItemStack stack, int level) {
        // Marking always leaves at least level 1: mark(stack, 0) writes 1 and mark(stack, 10)
        // writes 6.
        int kept = Math.clamp(level, 1, TOP);
        // Overwrites whatever level the stack had, including a deeper one, under the same key the
        // older boolean mark used.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(MARK, kept));
    }

    /** The name prefix for a mark level. */
    public static String grade(int level) {
        // Levels 1-2 get "Rifted ", 3-5 get "Deep-Rifted ", and 6 or more gets "Void-Rifted ".
        return level >= TOP ? "Void-Rifted " : level >= 3 ? "Deep-Rifted " : "Rifted ";
    }

    /** The colour a rifted item's name shows in. */
    public static ChatFormatting color(int level) {
        return level >= TOP ? ChatFormatting.DARK_PURPLE : ChatFormatting.LIGHT_PURPLE;
    }

    /**
     * The multiplier for a mark level: 2 below level 4, 3 from level 4, 4 at the cap.
     */
    public static int times(int level) {
        return level >= TOP ? 4 : level >= 4 ? 3 : 2;
    }

    /**
     * Transformers are consulted in registration order. The copy-on-write list lets cooked()
     * iterate while another registration happens, without a concurrent-modification failure.
     */
    private static final List<BiFunction<ItemStack, ItemStack, @Nullable ItemStack>> COOKS =
            new CopyOnWriteArrayList<>();

    /**
     * Register a cook transformer taking (input, result); returning null leaves the
     * decision to the next one. The first non-null answer wins.
     */
    public static void onCooked(BiFunction<ItemStack, ItemStack, @Nullable ItemStack> cook) {
        COOKS.add(cook);
    }

    /**
     * The output for cooking {@code input} into {@code result}. For a rifted input the
     * first registered transformer that returns a stack decides; otherwise, or when none
     * does, the result is returned unchanged.
     */
    public static ItemStack cooked(ItemStack input, ItemStack result) {
        // An empty result, no registered transformers, or an unrifted input returns the given
        // result instance, and no transformer is consulted.
        if (result.isEmpty() || COOKS.isEmpty() || levelOf(input) <= 0) return result;
        for (var cook : COOKS) {
            ItemStack made = cook.apply(input, result);
            // The first non-null stack ends the search, and later transformers are not called.
            if (made != null) return made;
        }
        return result;
    }
}
