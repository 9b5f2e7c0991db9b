// Stand-in for the game's DamageSource, holding only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

/** What hurt an entity: the kind of damage, by its key. */
public class DamageSource {
    private final ResourceKey<DamageSource> type;

    public DamageSource(ResourceKey<DamageSource> type) {
        this.type = type;
    }

    public boolean is(ResourceKey<DamageSource> key) {
        return type == key;
    }
}
