// Stand-in for the game's Player, holding only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: inventory, abilities and the open menu. */
public abstract class Player extends Avatar {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    /** The menu the player has open; the inventory menu when none. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Creative players build without paying. */
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public double blockInteractionRange() {
        return abilities.instabuild ? 5.0 : 4.5;
    }

    /** The selected hotbar stack. */
    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else super.setItemInHand(hand, stack);
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }
}
