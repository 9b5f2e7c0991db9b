// Stand-in for the game's ItemModelResolver, holding only what this mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Resolves an item stack's models into a render state; the stand-in's item models carry nothing to resolve. */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 @Nullable Level level, @Nullable LivingEntity owner, int seed) {
    }
}
