/*
 * Registers the mod's content, its client and common configs, and its event listeners when the mod
 * loads. Capability registration runs on the mod bus, while block drops and the showcase command's
 * registration, server tick and server stopping hooks run on the game bus. A chamber shell block
 * has no item, fluid or energy storage of its own: CoreTracker finds the formed core that owns its
 * position, and that core's handlers answer. Scripted core block entities expose their own
 * handlers directly.
 */
package com.evbenor.alchyx;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.command.ShowcaseCommand;
import com.evbenor.alchyx.multiblock.CoreTracker;
import com.evbenor.alchyx.registry.AlchyXRegistries;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(AlchyX.MODID)
public class AlchyX {
    public static final String MODID = "alchyx";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The mod bus carries load-time events such as registration and capabilities, and
     * NeoForge.EVENT_BUS carries game events.
     */
    public AlchyX(IEventBus modEventBus, ModContainer modContainer) {
        AlchyXRegistries.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.CLIENT, AlchyXClientConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, AlchyXConfig.SPEC);
        modEventBus.addListener(AlchyX::registerCapabilities);
        NeoForge.EVENT_BUS.addListener(MultiblockCoreBlockEntity::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(ShowcaseCommand::register);
        NeoForge.EVENT_BUS.addListener(ShowcaseCommand::onServerTick);
        NeoForge.EVENT_BUS.addListener(ShowcaseCommand::onServerStopping);
    }

    /**
     * For example, id("core") gives the identifier alchyx:core.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The lookup ignores state, block entity and side, so every face of a shell gives the same
        // core's handler; a shell with no formed core returns null, meaning no capability there.
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, blockEntity, side) -> {
            MultiblockCoreBlockEntity core = CoreTracker.formedCoreAt(level, pos);
            return core != null ? core.getItemHandler() : null;
        }, AlchyXRegistries.CHAMBER_SHELL.get());
        event.registerBlock(Capabilities.Fluid.BLOCK, (level, pos, state, blockEntity, side) -> {
            MultiblockCoreBlockEntity core = CoreTracker.formedCoreAt(level, pos);
            return core != null ? core.getFluidHandler() : null;
        }, AlchyXRegistries.CHAMBER_SHELL.get());
        event.registerBlock(Capabilities.Energy.BLOCK, (level, pos, state, blockEntity, side) -> {
            MultiblockCoreBlockEntity core = CoreTracker.formedCoreAt(level, pos);
            return core != null ? core.getEnergyHandler() : null;
        }, AlchyXRegistries.CHAMBER_SHELL.get());
        // The side argument is ignored, so a core answers with the same handler on every face.
        event.registerBlockEntity(Capabilities.Item.BLOCK, AlchyXRegistries.SCRIPTED_CORE_BE.get(),
                (blockEntity, side) -> blockEntity.getItemHandler());
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, AlchyXRegistries.SCRIPTED_CORE_BE.get(),
                (blockEntity, side) -> blockEntity.getFluidHandler());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, AlchyXRegistries.SCRIPTED_CORE_BE.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler());
    }
}
