// Stand-in for the game's Blocks: the vanilla blocks this mod and its tests name.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/** Vanilla blocks, registered under minecraft ids. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", Block::new, solid(1.5F));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, solid(2.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, solid(1.5F));
    public static final Block BRICKS = register("bricks", Block::new, solid(2.0F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, solid(5.0F));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, solid(3.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, solid(2.0F));
    public static final Block GLASS = register("glass", Block::new, solid(0.3F).noOcclusion());
    public static final Block BEDROCK = register("bedrock", Block::new, solid(-1.0F));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, solid(0.5F).lightLevel(s -> 3));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", StairBlock::new, solid(2.0F).noOcclusion());
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new,
            solid(2.0F).noOcclusion().lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().noCollision().replaceable().noLootTable().strength(100.0F));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().noCollision().replaceable().noLootTable().strength(100.0F).lightLevel(s -> 15));
    public static final Block CAULDRON = register("cauldron", AbstractCauldronBlock::new, solid(2.0F).noOcclusion());
    /**
     * Water and powder-snow cauldrons are plain cauldron blocks here, without the fill level the
     * game's layered cauldron has.
     */
    public static final Block WATER_CAULDRON = register("water_cauldron", AbstractCauldronBlock::new, solid(2.0F).noOcclusion());
    public static final Block LAVA_CAULDRON = register("lava_cauldron", AbstractCauldronBlock::new, solid(2.0F).noOcclusion().lightLevel(s -> 15));
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron", AbstractCauldronBlock::new, solid(2.0F).noOcclusion());
    public static final Block PISTON = register("piston", p -> new PistonBaseBlock(false, p), solid(1.5F));
    public static final Block STICKY_PISTON = register("sticky_piston", p -> new PistonBaseBlock(true, p), solid(1.5F));
    public static final Block PISTON_HEAD = register("piston_head", PistonHeadBlock::new, solid(1.5F).noLootTable());

    private Blocks() {
    }

    /**
     * Gives a single strength, whereas the game gives stone, cobblestone, bricks, stone bricks and
     * the iron and gold blocks a blast resistance of 6 and needs the right tool for their drops.
     */
    private static BlockBehaviour.Properties solid(float strength) {
        return BlockBehaviour.Properties.of().strength(strength);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.BLOCK.register(id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
