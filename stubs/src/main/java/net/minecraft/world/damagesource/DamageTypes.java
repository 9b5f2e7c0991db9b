// Stand-in for the game's DamageTypes, holding only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The keys of the kinds of damage. */
public final class DamageTypes {
    /** The registry the kinds of damage live in; only their keys are used here. */
    private static final ResourceKey<Registry<DamageSource>> DAMAGE_TYPE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("damage_type"));

    /** Stuck inside a block. */
    public static final ResourceKey<DamageSource> IN_WALL = ResourceKey.create(DAMAGE_TYPE, Identifier.withDefaultNamespace("in_wall"));

    private DamageTypes() {
    }
}
