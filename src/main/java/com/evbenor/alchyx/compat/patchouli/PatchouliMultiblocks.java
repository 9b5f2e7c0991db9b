package com.evbenor.alchyx.compat.patchouli;

import com.evbenor.alchyx.multiblock.MultiblockPattern;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import vazkii.patchouli.api.IStateMatcher;
import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.client.book.ClientBookRegistry;

// registers pattern previews as patchouli multiblocks so guide pages can draw the structure
public final class PatchouliMultiblocks {
    private PatchouliMultiblocks() {}

    /**
     * Each map key is used both as the multiblock's id and as its registration id.
     */
    public static void register(Map<Identifier, MultiblockPattern> patterns) {
        var api = PatchouliAPI.get();
        for (var pattern : patterns.entrySet()) {
            // Keyed by offset, so a later cell at the same offset replaces an earlier one.
            Map<BlockPos, IStateMatcher> positions = new HashMap<>();
            for (var cell : pattern.getValue().previewCells())
                positions.put(cell.offset(), cell.display() == null
                        ? api.airMatcher()
                        : api.predicateMatcher(cell.display(), cell.accepts()));
            var multiblock = api.makeSparseMultiblock(positions);
            multiblock.setId(pattern.getKey());
            // anchor the view on the footprint center at the lowest layer
            int x1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y1 = Integer.MAX_VALUE;
            int z1 = Integer.MAX_VALUE, z2 = Integer.MIN_VALUE;
            for (BlockPos offset : positions.keySet()) {
                x1 = Math.min(x1, offset.getX());
                x2 = Math.max(x2, offset.getX());
                y1 = Math.min(y1, offset.getY());
                z1 = Math.min(z1, offset.getZ());
                z2 = Math.max(z2, offset.getZ());
            }
            // With no cells the bounds would stay at their MIN/MAX start values, so the offset is
            // skipped.
            if (!positions.isEmpty())
                multiblock.offsetView(Math.floorDiv(x1 + x2, 2), y1, Math.floorDiv(z1 + z2, 2));
            // an id that is already registered keeps its first multiblock
            try { api.registerMultiblock(pattern.getKey(), multiblock); }
            catch (IllegalArgumentException duplicate) { }
        }
        // use the fitted page for patchouli's multiblock page type
        ClientBookRegistry.INSTANCE.pageTypes.put(
                Identifier.fromNamespaceAndPath("patchouli", "multiblock"), FittedMultiblockPage.class);
        // reload the books only while a world is loaded
        if (Minecraft.getInstance().level != null)
            ClientBookRegistry.INSTANCE.reload();
    }
}
