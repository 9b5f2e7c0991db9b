/*
 * Boots the game with no extra packs and looks up, by id, the block, block entity types, menu,
 * data component, ingredient type, builder item and creative tab the mod registers. It then checks
 * two config values read at load and that the common config file exists under the folder TestGame
 * sets. Last, it places a chamber shell with no formed core around it and checks that asking for
 * its item handler gives null.
 */
package com.evbenor.alchyx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.item.StructureBuilderItem;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** JOBS.md 1, server half: what AlchyX registers when the loader constructs it. */
class BootTest {
    @Test
    void registersItsEntriesConfigsCapabilitiesAndListeners() {
        TestGame game = TestGame.start();

        assertInstanceOf(ChamberShellBlock.class, BuiltInRegistries.BLOCK.getValue(AlchyX.id("chamber_shell")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(AlchyX.id("chamber_shell")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(AlchyX.id("scripted_core")));
        assertNotNull(BuiltInRegistries.MENU.getValue(AlchyX.id("machine")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(AlchyX.id("kept_core")));
        assertNotNull(NeoForgeRegistries.INGREDIENT_TYPES.getValue(AlchyX.id("rifted")));
        assertInstanceOf(StructureBuilderItem.class, BuiltInRegistries.ITEM.getValue(AlchyX.id("structure_builder")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AlchyX.id("main")));

        // Both configs were loaded from (and written to) the config folder.
        assertEquals(AlchyXConfig.Where.ACTION_BAR, AlchyXConfig.MACHINE_MESSAGES.get());
        assertTrue(AlchyXClientConfig.WAVE_EFFECTS.get());
        // The path matches the fml.configDir that TestGame sets before loading, so the file is
        // written under target and not into a real game folder.
        assertTrue(Files.exists(Path.of("target/test-config/alchyx-common.toml")));

        // A shell with no formed core around it lends no handler.
        BlockPos shell = new BlockPos(5, 64, 5);
        // Stone is the look the shell shows; no core is placed anywhere near, so nothing around it
        // is formed.
        ChamberShellBlock.place(game.server.overworld(), shell, Blocks.STONE.defaultBlockState());
        // Passing null as the side asks for the handler without naming a face. Null must come
        // back, not an empty handler.
        assertNull(game.server.overworld().getCapability(Capabilities.Item.BLOCK, shell, null));
    }
}
