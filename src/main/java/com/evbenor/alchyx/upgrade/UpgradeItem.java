package com.evbenor.alchyx.upgrade;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * An upgrade of one {@link UpgradeType} at a fixed tier; it goes in a machine's upgrade slot for that type.
 */
public class UpgradeItem extends Item {

    private final UpgradeType type;
    private final int tier;

    public UpgradeItem(Properties properties, UpgradeType type, int tier) {
        super(properties);
        this.type = type;
        this.tier = tier;
    }

    public UpgradeType type() {
        return type;
    }

    public int tier() {
        return tier;
    }

    /** The tier {@code stack} carries of {@code type}, 0 for anything that is not an upgrade of that type. */
    public static int tierOf(ItemStack stack, UpgradeType type) {
        // The tier belongs to the item, not the stack. A stack of another item, or an upgrade of
        // another type, gives 0.
        return stack.getItem() instanceof UpgradeItem upgrade && upgrade.type == type ? upgrade.tier : 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag flag) {
        // The type's own lines come first with this item's tier, then the generic line.
        type.tooltip().accept(tier, tooltip);
        tooltip.accept(Component.translatableWithFallback("tooltip.alchyx.upgrade",
                "Goes in a machine's upgrade tab").withStyle(ChatFormatting.DARK_GRAY));
    }
}
