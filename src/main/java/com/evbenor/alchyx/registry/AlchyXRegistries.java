/*
 * Declares the mod's game objects through deferred registers under the "alchyx" namespace: one
 * block, two block entity types, a menu type, a data component, an ingredient type, an item and a
 * creative tab. Each entry is a holder whose value exists only after the loader fills its
 * registry, so entries that need another entry (the shell's block entity type, the tab icon and
 * contents) read it with get() inside a supplier rather than at class load. The register method
 * must run during mod construction so every register is attached to the mod bus before the
 * registry events fire.
 */
package com.evbenor.alchyx.registry;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.item.StructureBuilderItem;
import com.evbenor.alchyx.machine.MachineMenu;
import com.evbenor.alchyx.machine.ScriptedCoreBlock;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;
import com.evbenor.alchyx.rift.RiftedIngredient;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Single entry point for all DeferredRegisters; the main mod class just
 * calls {@link #register(IEventBus)}. The scripted-core block entity type is
 * registered without blocks; {@link BlockEntityTypeAddBlocksEvent} attaches
 * every {@link ScriptedCoreBlock} to {@link #SCRIPTED_CORE_BE}.
 */
public final class AlchyXRegistries {

    /**
     * Static holder only; no instances are ever created.
     */
    private AlchyXRegistries() {}

    /**
     * The Blocks variant supplies registerBlock, which builds the properties from the given
     * operator and passes them to the block's constructor, as CHAMBER_SHELL does.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("alchyx");
    /**
     * The Items variant supplies registerItem, which likewise passes the configured item
     * properties to the item's constructor.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("alchyx");
    /**
     * Plain register for block entity types; each supplier constructs its BlockEntityType only
     * when this registry is filled, after blocks exist.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "alchyx");

    // ---- Blocks ----

    /** Chamber shell block. Light level and opacity come from its
     *  {@link ChamberShellBlock#LIGHT} and {@link ChamberShellBlock#OPAQUE}
     *  block state properties; it cannot be pushed, drops no loot and
     *  allows no mob spawns. */
    public static final DeferredBlock<ChamberShellBlock> CHAMBER_SHELL = BLOCKS.registerBlock(
            "chamber_shell",
            ChamberShellBlock::new,
            p -> p.mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.STONE)
                    .dynamicShape()
                    .forceSolidOn()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(ChamberShellBlock.LIGHT))
                    .isValidSpawn((s, lvl, pos, t) -> false)
                    .isRedstoneConductor((s, lvl, pos) -> s.getValue(ChamberShellBlock.OPAQUE))
                    .isSuffocating((s, lvl, pos) -> s.getValue(ChamberShellBlock.OPAQUE))
                    .isViewBlocking((s, lvl, pos) -> s.getValue(ChamberShellBlock.OPAQUE))
                    .noLootTable()
    );

    // ---- Block entities ----

    /** Block entity type for {@link ChamberShellBlock}. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChamberShellBlockEntity>>
            CHAMBER_SHELL_BE = BLOCK_ENTITY_TYPES.register(
                    "chamber_shell",
                    () -> new BlockEntityType<>(
                            ChamberShellBlockEntity::new,
                            false,
                            CHAMBER_SHELL.get()
                    )
            );

    /** Backs every {@link ScriptedCoreBlock}. Registered with an empty block
     *  set; the blocks are added at {@link BlockEntityTypeAddBlocksEvent}
     *  time. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScriptedCoreBlockEntity>>
            SCRIPTED_CORE_BE = BLOCK_ENTITY_TYPES.register(
                    "scripted_core",
                    () -> new BlockEntityType<>(
                            ScriptedCoreBlockEntity::new,
                            Set.of()
                    )
            );

    // ---- Menus ----

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "alchyx");

    /** Data components used by AlchyX items/blocks. */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "alchyx");

    /** Persistent, network-synchronized custom data component. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> KEPT_CORE =
            DATA_COMPONENTS.registerComponentType("kept_core", b -> b
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC));

    // ---- Ingredient types ----

    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "alchyx");

    /** Rifted-variant ingredient, built from {@link RiftedIngredient#CODEC}. */
    public static final DeferredHolder<IngredientType<?>, IngredientType<RiftedIngredient>>
            RIFTED_INGREDIENT = INGREDIENT_TYPES.register(
                    "rifted",
                    () -> new IngredientType<>(RiftedIngredient.CODEC));

    /**
     * IMenuTypeExtension.create takes a factory that also receives the extra buffer the server
     * writes when opening the menu, so MachineMenu::new must accept the container id, player
     * inventory and that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> MACHINE_MENU = MENU_TYPES.register(
            "machine",
            () -> IMenuTypeExtension.create(MachineMenu::new)
    );

    // ---- Items ----

    public static final DeferredItem<StructureBuilderItem> STRUCTURE_BUILDER = ITEMS.registerItem(
            "structure_builder",
            StructureBuilderItem::new,
            p -> p.stacksTo(1)
    );

    // ---- Creative tab ----

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "alchyx");

    /**
     * The icon is a supplier, so the item holder is resolved only when the tab is drawn, not when
     * this field is initialised.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.alchyx"))
                    .icon(() -> STRUCTURE_BUILDER.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The tab's only entry; any further item must be accepted here to appear
                        // in the tab.
                        output.accept(STRUCTURE_BUILDER.get());
                    })
                    .build());

    /** Registers all DeferredRegisters and listens for
     *  {@link BlockEntityTypeAddBlocksEvent} to wire the scripted-core
     *  block-entity type. */
    public static void register(IEventBus modBus) {
        // Attaching a register is what makes it create its entries; a register left out of this
        // list would leave its holders unbound and every get() on them would fail.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        INGREDIENT_TYPES.register(modBus);
        MENU_TYPES.register(modBus);
        DATA_COMPONENTS.register(modBus);
        CREATIVE_MODE_TABS.register(modBus);

        // BlockEntityTypeAddBlocksEvent is posted on the mod bus, so the listener goes there
        // rather than on the game bus.
        modBus.addListener(AlchyXRegistries::addScriptedCores);
    }

    /**
     * Scans the whole block registry, not only this namespace, so any block whose class is
     * ScriptedCoreBlock or a subclass is attached, whoever registered it.
     */
    private static void addScriptedCores(BlockEntityTypeAddBlocksEvent event) {
        // Collected into an array because event.modify takes the blocks as varargs.
        Block[] cores = BuiltInRegistries.BLOCK.stream()
                .filter(b -> b instanceof ScriptedCoreBlock)
                .toArray(Block[]::new);
        // With no matching blocks the type keeps its empty block set and modify is skipped; with,
        // say, two core blocks both are added in this single call.
        if (cores.length > 0) event.modify(SCRIPTED_CORE_BE.get(), cores);
    }
}
