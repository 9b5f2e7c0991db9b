// Stand-in for the game's LivingEntity, holding only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** An entity with health and hands. */
public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float health = 20.0F;
    private boolean dead;
    /** Where the body faces, in degrees. */
    public float yBodyRot;
    /** Last tick's body turn, and the head's turn now and last tick, for drawing. */
    public float yBodyRotO, yHeadRot, yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Nothing walks or turns by itself in the stand-in, so the body faces where the entity was turned. */
    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        yBodyRot = yRot;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : offHand;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** Damage on the server: the incoming-damage event may spare the entity; health that runs out kills it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        health -= amount;
        if (health <= 0) die(source);
        return true;
    }

    /**
     * Death: the death event (cancelling it keeps the entity alive), then what it held goes
     * through the drops event and lands unless that is cancelled.
     */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = getItemInHand(hand);
            if (held.isEmpty()) continue;
            drops.add(new ItemEntity(level, getX(), getY(), getZ(), held));
            setItemInHand(hand, ItemStack.EMPTY);
        }
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops));
        if (!event.isCanceled()) event.getDrops().forEach(level::addFreshEntity);
    }

    @Override
    public boolean isAlive() {
        return !dead && super.isAlive();
    }

    public boolean isBaby() {
        return false;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }
}
