// Stand-in for the game's RenderTypes, holding only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The vanilla render types. */
public final class RenderTypes {
    private static final RenderType END_PORTAL = new RenderType("end_portal", null);

    private RenderTypes() {
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType endPortal() {
        return END_PORTAL;
    }

    /** The block layers drawn away from the level's grid (on the block atlas). */
    public static RenderType solidMovingBlock() {
        return new RenderType("solid_moving_block", null);
    }

    public static RenderType cutoutMovingBlock() {
        return new RenderType("cutout_moving_block", null);
    }

    public static RenderType translucentMovingBlock() {
        return new RenderType("translucent_moving_block", null);
    }
}
