// Stand-in for NeoForge's FluidUtil, holding only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/** Fluid helpers. */
public final class FluidUtil {
    private static final int BUCKET = 1000;

    private FluidUtil() {
    }

    /**
     * A player's held bucket against a fluid handler: a filled bucket empties into it, an empty
     * bucket fills from it, one bucket (1000 mB) at a time and only whole. The bucket is swapped
     * unless the player has infinite materials. True when fluid moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, BlockPos pos,
                                                   ResourceHandler<FluidResource> handler, @Nullable Direction side) {
        ItemStack held = player.getItemInHand(hand);
        Fluid carried = inBucket(held.getItem());
        if (carried != Fluids.EMPTY) {
            try (Transaction tx = Transaction.openRoot()) {
                if (handler.insert(FluidResource.of(carried), BUCKET, tx) != BUCKET) return false;
                tx.commit();
            }
            swap(player, hand, held, Items.BUCKET);
            return true;
        }
        if (!held.is(Items.BUCKET)) return false;
        for (int i = 0; i < handler.size(); i++) {
            FluidResource resource = handler.getResource(i);
            if (resource.isEmpty() || resource.getFluid().getBucket() == Items.AIR) continue;
            try (Transaction tx = Transaction.openRoot()) {
                if (handler.extract(resource, BUCKET, tx) != BUCKET) continue;
                tx.commit();
            }
            swap(player, hand, held, resource.getFluid().getBucket());
            return true;
        }
        return false;
    }

    private static Fluid inBucket(Item item) {
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (fluid != Fluids.EMPTY && fluid.getBucket() == item) return fluid;
        }
        return Fluids.EMPTY;
    }

    /** One of the held stack becomes {@code result}: in the hand when it was the last one, else in the inventory. */
    private static void swap(Player player, InteractionHand hand, ItemStack held, Item result) {
        if (player.hasInfiniteMaterials()) return;
        held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, new ItemStack(result));
        else player.getInventory().placeItemBackInInventory(new ItemStack(result));
    }
}
