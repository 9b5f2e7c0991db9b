/*
 * Draws a card of bars beside the crosshair for the structure core being looked at, as a GUI layer
 * above the crosshair. Each frame, draw bails out early when the GUI is hidden, a screen or scene
 * is showing, or the aim is not on a block. It then asks coreAt for the owning core, which caches
 * the last aimed position and its core in static fields. It gathers that core's meters and paints
 * a dark card with the block name and one bar row per meter.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.animation.LoadedCores;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.client.scene.CameraShots;
import com.evbenor.alchyx.client.scene.SceneWalk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/**
 * While the crosshair rests on a core or anywhere inside a nearby formed structure, the
 * core's {@link MultiblockCoreBlockEntity#lookMeters look meters} are drawn as bars next to
 * the crosshair, under the controller block's name.
 */
public final class LookMeters {
    private LookMeters() {}

    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, AlchyX.id("look_meters"), LookMeters::draw);
    }

    private static final int BAR_W = 60, BAR_H = 4;

    /** Last crosshair block and its resolved owning core, refreshed only when the aim moves. */
    private static @Nullable BlockPos lastPos;
    private static @Nullable MultiblockCoreBlockEntity lastCore;

    private static @Nullable MultiblockCoreBlockEntity coreAt(Minecraft mc, BlockPos look) {
        // Reuses the cache while the aim stays on one block; a cached null is reused too, so a
        // miss is only searched once per aimed block.
        if (look.equals(lastPos) && (lastCore == null || !lastCore.isRemoved())) return lastCore;
        // Kept across frames, so an immutable copy is stored.
        lastPos = look.immutable();
        lastCore = null;
        if (mc.level.getBlockEntity(look) instanceof MultiblockCoreBlockEntity core) {
            lastCore = core;
            return core;
        }
        // Not a core itself: find a formed core within 24 blocks whose structure contains it.
        for (MultiblockCoreBlockEntity c : LoadedCores.snapshot()) {
            if (c.getLevel() != mc.level || !c.isFormed()) continue;
            // 4 * 4 * 36 is 576, which is 24 squared, so only cores under 24 blocks away are
            // tested for containment.
            if (c.getBlockPos().distSqr(look) < 4.0 * 4.0 * 36.0 && c.structureContains(look)) {
                lastCore = c;
                return c;
            }
        }
        // Reached only when nothing matched, so this returns null.
        return lastCore;
    }

    /** The colour moved a quarter of the way toward white, alpha dropped. */
    private static int lift(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return ((r + (255 - r) / 4) << 16) | ((g + (255 - g) / 4) << 8) | (b + (255 - b) / 4);
    }

    private static Component text(MultiblockCoreBlockEntity.LookMeter m) {
        Component amount = Component.literal(String.valueOf(m.amount()));
        // Without a label the text is just the amount, such as "120"; otherwise it is the amount,
        // a space and the label.
        return m.label() == null ? amount : amount.copy().append(" ").append(m.label());
    }

    private static void draw(GuiGraphicsExtractor gfx, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui || mc.screen != null) return;
        if (SceneWalk.active() || CameraShots.any()) return;
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        MultiblockCoreBlockEntity core = coreAt(mc, hit.getBlockPos());
        if (core == null) return;
        List<MultiblockCoreBlockEntity.LookMeter> meters = new ArrayList<>();
        core.lookMeters(meters);
        if (meters.isEmpty()) return;

        var font = mc.font;
        int x = gfx.guiWidth() / 2 + 12;
        int rowH = 9;
        // Starts 6 pixels plus 5 per meter above centre, keeping the card roughly centred as rows
        // are added.
        int y = gfx.guiHeight() / 2 - 6 - meters.size() * 5;

        // The card: the controller block's name above its bars.
        Component name = core.getBlockState().getBlock().getName();
        int w = font.width(name);
        // 64 covers the 60 pixel bar plus the 4 pixel gap before its text.
        for (MultiblockCoreBlockEntity.LookMeter m : meters) w = Math.max(w, 64 + font.width(text(m)));
        // The 3 pixel padding surrounds the 8 pixel name line, a 3 pixel gap and one row per
        // meter.
        gfx.fill(x - 3, y - 3, x + w + 4, y + 8 + 3 + rowH * meters.size(), 0x900B0A10);
        gfx.text(font, name, x, y, 0xFFE6DDF2, true);
        y += 12;

        for (MultiblockCoreBlockEntity.LookMeter m : meters) {
            int color = 0xFF000000 | lift(m.argb());
            gfx.fill(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, 0xFF0B0A10);
            gfx.fill(x, y, x + BAR_W, y + BAR_H, 0xFF26232E);
            // The fraction is clamped to 1 and a cap below 1 counts as 1; amount 30 of cap 120
            // fills 15 of 60 pixels.
            int fill = (int) Math.round(BAR_W * Math.min(1.0, m.amount() / (double) Math.max(1L, m.cap())));
            gfx.fill(x, y, x + fill, y + BAR_H, color);
            gfx.text(font, text(m), x + BAR_W + 4, y - 2, color, true);
            y += rowH;
        }
    }
}
