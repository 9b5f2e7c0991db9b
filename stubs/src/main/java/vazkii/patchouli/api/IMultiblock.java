// Stand-in for Patchouli's IMultiblock, holding only what this mod calls.
package vazkii.patchouli.api;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;

/** A structure shown in a book: cells by offset. */
public interface IMultiblock {
    IMultiblock setId(Identifier id);

    Identifier getId();

    IMultiblock offsetView(int x, int y, int z);

    Vec3i getViewOffset();

    Vec3i getSize();

    Map<BlockPos, IStateMatcher> cells();
}
