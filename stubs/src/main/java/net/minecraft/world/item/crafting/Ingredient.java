// Stand-in for the game's Ingredient, holding only what this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * What a recipe slot accepts. JSON: an item id, a "#tag", a list of item ids, or NeoForge's
 * {"neoforge:ingredient_type": id, ...fields} for a custom ingredient.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private static final String TYPE_KEY = "neoforge:ingredient_type";
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public DataResult<Ingredient> parse(JsonElement json) {
            if (json instanceof JsonObject object) return parseCustom(object);
            if (json instanceof JsonPrimitive p && p.isString() && p.getAsString().startsWith("#")) {
                return Identifier.read(p.getAsString().substring(1)).map(id -> new Ingredient(List.of(),
                        TagKey.create(Registries.ITEM, id), null));
            }
            List<Item> items = new ArrayList<>();
            for (JsonElement element : json instanceof JsonArray array ? array : List.of(json)) {
                DataResult<Item> item = BuiltInRegistries.ITEM.byNameCodec().parse(element);
                if (!item.isSuccess()) return DataResult.error(() -> item.error().get().message());
                if (item.getOrThrow() == Items.AIR) return DataResult.error(() -> "Ingredient must not contain minecraft:air");
                items.add(item.getOrThrow());
            }
            if (items.isEmpty()) return DataResult.error(() -> "Ingredient has no items");
            return DataResult.success(new Ingredient(items, null, null));
        }

        @Override
        public DataResult<JsonElement> encodeStart(Ingredient ingredient) {
            if (ingredient.custom != null) return encodeCustom(ingredient.custom);
            if (ingredient.tag != null) return DataResult.success(new JsonPrimitive("#" + ingredient.tag.location()));
            JsonArray array = new JsonArray();
            ingredient.items.forEach(item -> array.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
            return DataResult.success(array.size() == 1 ? array.get(0) : array);
        }
    };

    private final List<Item> items;
    private final @Nullable TagKey<Item> tag;
    private final @Nullable ICustomIngredient custom;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag, @Nullable ICustomIngredient custom) {
        this.items = List.copyOf(items);
        this.tag = tag;
        this.custom = custom;
    }

    /**
     * Builds the ingredient with no check, so no arguments, or air among them, give an ingredient
     * that accepts nothing or accepts air. The game's Ingredient throws for an empty list or one
     * holding air.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Stream.of(items).map(ItemLike::asItem).toList(), null, null);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (custom != null) return custom.test(stack);
        if (tag != null) return BuiltInRegistries.ITEM.isInTag(tag, stack.getItem());
        return items.contains(stack.getItem());
    }

    /** The items it accepts (for a custom ingredient, those it shows). */
    public Stream<Holder<Item>> items() {
        if (custom != null) return custom.items();
        if (tag != null) return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false);
        return items.stream().map(Item::builtInRegistryHolder);
    }

    private static DataResult<Ingredient> parseCustom(JsonObject object) {
        JsonElement key = object.get(TYPE_KEY);
        if (key == null) return DataResult.error(() -> "No key " + TYPE_KEY + " in " + object);
        return NeoForgeRegistries.INGREDIENT_TYPES.byNameCodec().parse(key)
                .flatMap(type -> type.codec().decode(object))
                .map(custom -> new Ingredient(List.of(), null, custom));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ICustomIngredient> DataResult<JsonElement> encodeCustom(T custom) {
        IngredientType<T> type = (IngredientType<T>) custom.getType();
        return NeoForgeRegistries.INGREDIENT_TYPES.byNameCodec().encodeStart(type).flatMap(id -> {
            JsonObject object = new JsonObject();
            object.add(TYPE_KEY, id);
            return type.codec().encode(custom, object).map(json -> (JsonElement) json);
        });
    }
}
