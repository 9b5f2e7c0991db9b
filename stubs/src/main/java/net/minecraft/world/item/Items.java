// Stand-in for the game's Items, holding only what this mod calls.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Vanilla items, registered under minecraft ids; every vanilla block that has an item gets its block item. */
public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    /**
     * These are plain items here, unlike the game's bucket items, so using one places or takes up
     * no fluid.
     */
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item CAULDRON = register("cauldron", p -> new BlockItem(Blocks.CAULDRON, p), new Item.Properties());
    /**
     * These are plain items with no food component here, unlike the game, so they cannot be eaten.
     */
    public static final Item CARROT = item("carrot");
    public static final Item POTATO = item("potato");
    public static final Item BEETROOT = item("beetroot");
    public static final Item APPLE = item("apple");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item SWEET_BERRIES = item("sweet_berries");
    public static final Item COD = item("cod");
    public static final Item SALMON = item("salmon");
    public static final Item BEEF = item("beef");
    public static final Item PORKCHOP = item("porkchop");
    public static final Item MUTTON = item("mutton");
    public static final Item CHICKEN = item("chicken");
    public static final Item HONEY_BOTTLE = register("honey_bottle", Item::new, new Item.Properties().stacksTo(16));
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");

    static {
        // Block items for the other vanilla blocks, so Block.asItem finds them. Fluids, filled
        // cauldrons and blocks that drop nothing have no item of their own.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("minecraft") || BuiltInRegistries.ITEM.containsKey(id)
                    || block.properties().noLootTable || block instanceof AbstractCauldronBlock) continue;
            register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties());
        }
    }

    private Items() {
    }

    private static Item item(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
