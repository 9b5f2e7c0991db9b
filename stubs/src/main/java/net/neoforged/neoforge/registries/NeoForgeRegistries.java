// Stand-in for NeoForge's NeoForgeRegistries, holding only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.crafting.IngredientType;

/** NeoForge's own registries. */
public final class NeoForgeRegistries {
    public static final Registry<IngredientType<?>> INGREDIENT_TYPES = BuiltInRegistries.add(Keys.INGREDIENT_TYPES);

    private NeoForgeRegistries() {
    }

    /** Their keys. */
    public static final class Keys {
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "ingredient_serializer"));

        private Keys() {
        }
    }
}
