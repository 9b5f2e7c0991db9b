// Stand-in for NeoForge's ItemTooltipEvent, holding only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Posted as a stack's tooltip is built: listeners may change its lines. */
public class ItemTooltipEvent extends Event {
    private final ItemStack stack;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack stack, List<Component> toolTip) {
        this.stack = stack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** The lines, name first; changes to the list are changes to the tooltip. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
