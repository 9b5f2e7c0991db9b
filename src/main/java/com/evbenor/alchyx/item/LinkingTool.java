package com.evbenor.alchyx.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A tool that can hold a block position as a note in its custom data.
 * Sneak-using it in the air lets go of the held block.
 */
public abstract class LinkingTool extends Item {
    private static final String HELD = "alchyx_held";

    protected LinkingTool(Properties properties) {
        super(properties);
    }

    private static CompoundTag data(ItemStack stack) {
        // This is a copy of the tag. Editing it writes nothing back to the stack, so changes go
        // through note.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The position a linker is holding, or null when it holds nothing. */
    public static @Nullable BlockPos held(ItemStack stack) {
        return noted(stack, HELD);
    }

    /** The position noted under {@code name}, or null if nothing is there. */
    public static @Nullable BlockPos noted(ItemStack stack, String name) {
        CompoundTag tag = data(stack);
        // The contains check is needed because getLongOr gives 0 when the key is absent. 0 is also
        // the packed form of 0 0 0, so a missing note would read as a hold at the origin.
        return tag.contains(name) ? BlockPos.of(tag.getLongOr(name, 0)) : null;
    }

    /** Notes a position under {@code name}, or clears the note when null. */
    public static void note(ItemStack stack, String name, @Nullable BlockPos pos) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (pos == null) {
                tag.remove(name);
            } else {
                // Stored as the packed long, which noted reads back with BlockPos.of.
                tag.putLong(name, pos.asLong());
            }
        });
    }

    /** Notes {@code pos} as the held block. */
    public static void hold(ItemStack stack, BlockPos pos) {
        note(stack, HELD, pos);
    }

    /** Lets go of whatever the linker held. */
    public static void letGo(ItemStack stack) {
        note(stack, HELD, null);
    }

    /** Called on the server after the player lets go of the held block. */
    protected void lostHold(ItemStack stack, Player player) {}

    /** Lets go of a held block with a shift-right-click into the air. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without a held block, or without sneaking, PASS lets the use go on to other handling.
        if (player.isShiftKeyDown() && held(stack) != null) {
            // Both sides return SUCCESS so the swing matches, but only the server clears the note
            // and calls lostHold.
            if (!level.isClientSide()) {
                letGo(stack);
                lostHold(stack, player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Glows only while a block is held. */
    @Override
    public boolean isFoil(ItemStack stack) {
        // Checked on every call, so the glow follows the note with no extra state.
        return held(stack) != null;
    }

    /** The shared tooltip lines about the held block. */
    protected void heldLines(ItemStack stack, Consumer<Component> tooltip, String what) {
        BlockPos held = held(stack);
        if (held == null) {
            tooltip.accept(Component.literal("Holding no " + what).withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.accept(Component.literal("Holding the " + what + " at "
                + held.getX() + " " + held.getY() + " " + held.getZ()).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.accept(Component.literal("Sneak + use in the air: let go").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Shows {@code says} on a server player's action bar. */
    protected static void tell(Player player, String says) {
        // The message is shown only on the server side. On a client player nothing is shown.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.literal(says), true);
        }
    }
}
