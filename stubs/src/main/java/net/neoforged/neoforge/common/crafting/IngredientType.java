// Stand-in for NeoForge's IngredientType, holding only what this mod calls.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;

/** A kind of custom ingredient, registered in NeoForgeRegistries.INGREDIENT_TYPES; its codec reads the JSON fields. */
public record IngredientType<T extends ICustomIngredient>(MapCodec<T> codec) {
}
