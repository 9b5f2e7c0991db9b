// Stand-in for the game's Avatar, holding only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A body drawn with a player's model: the player itself, or a mannequin. */
public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<?> type, Level level) {
        super(type, level);
    }
}
