// Stand-in for the game's UseOnContext, holding only what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** A use of an item on a block: who, with what, where. */
public class UseOnContext {
    private final Level level;
    private final @Nullable Player player;
    private final InteractionHand hand;
    private final ItemStack itemInHand;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemInHand, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemInHand = itemInHand;
        this.hitResult = hitResult;
    }

    protected UseOnContext(UseOnContext other) {
        this(other.level, other.player, other.hand, other.itemInHand, other.hitResult);
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    /** The block that was clicked. */
    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    /** The horizontal way the player looks, from its yaw (north when there is no player). */
    public Direction getHorizontalDirection() {
        if (player == null) return Direction.NORTH;
        // Yaw 0 looks south, 90 west, 180 north, 270 east: the 2D data values 0..3.
        int quarter = Math.floorMod((int) Math.floor(player.getYRot() / 90.0 + 0.5), 4);
        for (Direction direction : Direction.values()) {
            if (direction.get2DDataValue() == quarter) return direction;
        }
        return Direction.NORTH;
    }
}
