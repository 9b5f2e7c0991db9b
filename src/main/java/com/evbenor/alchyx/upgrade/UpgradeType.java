package com.evbenor.alchyx.upgrade;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A kind of upgrade a machine offers, giving it an upgrade slot. */
public record UpgradeType(
        Identifier id,
        int maxTier,
        int color,
        Emblem emblem,
        BiConsumer<Integer, Consumer<Component>> tooltip) {

    /** The emblem of this type: a texture and the position in it. */
    public record Emblem(Identifier texture, int u, int v) {
    }

    /** {@code upgrade_<path>}. */
    public String displayName() {
        // The namespace is dropped: alchyx:speed gives upgrade_speed.
        return "upgrade_" + id.getPath();
    }

    public String translationKey() {
        // alchyx:speed gives upgrade.alchyx.speed.
        return "upgrade." + id.getNamespace() + "." + id.getPath();
    }
}
