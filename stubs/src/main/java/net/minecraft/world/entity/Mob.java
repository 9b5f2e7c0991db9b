// Stand-in for the game's Mob, holding only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity with a mind of its own, which may be a baby. */
public abstract class Mob extends LivingEntity {
    private boolean baby;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public boolean isBaby() {
        return baby;
    }
}
