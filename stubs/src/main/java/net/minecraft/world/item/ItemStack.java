// Stand-in for the game's ItemStack, holding only what this mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/** A count of one item with its components. Mutable; {@link #EMPTY} stands for nothing. */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack();
    private static final Codec<Item> ITEM_CODEC = BuiltInRegistries.ITEM.byNameCodec().validate(item -> item == Items.AIR
            ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(item));
    /** A non-empty stack: {"id": ..., "count": 1..99 (default 1), "components": {...}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new));
    /** Like {@link #CODEC}, with the empty stack as {}; the stand-in's handlers save their slots with it. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public DataResult<ItemStack> parse(JsonElement json) {
            return json instanceof JsonObject o && o.isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(json);
        }

        @Override
        public DataResult<JsonElement> encodeStart(ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(new JsonObject()) : CODEC.encodeStart(stack);
        }
    };

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    private ItemStack() {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Item item, int count, DataComponentPatch components) {
        this(item, count);
        this.components.putAll(components.values());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        shrink(taken.getCount());
        return taken;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        // Read from the item here, not from a max-stack-size component as in the game, so such a
        // component set on the stack changes nothing.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        // Only components set on this stack are seen here. In the game, a stack also reports its
        // item's default components, but in this stub a type the item carries only by default
        // gives null.
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component; returns the old value. The empty stack takes none. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public DataComponentPatch getComponentsPatch() {
        return components.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(components);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The tooltip: the name, then the item's own lines, then what ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // The game also adds the components' lines and, with an advanced flag, the item's id. This
        // stub lists just the name, the item's own lines and what the event changes, and it never
        // uses the player.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        // NeoForge lets mods change the lines of every tooltip.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, lines));
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (components.isEmpty() ? "" : " " + components);
    }

}
