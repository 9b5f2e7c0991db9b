// Stand-in for NeoForge's Capabilities, holding only what this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/** NeoForge's block capabilities, asked with the side (or null). */
public final class Capabilities {
    private Capabilities() {
    }

    /** Item handlers. */
    public static final class Item {
        /**
         * Made straight with the constructor, so nothing looks it up by name; NeoForge's
         * BlockCapability.createSided gives back the capability already made under the same name.
         */
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "item_handler"));

        private Item() {
        }
    }

    /** Fluid handlers. */
    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"));

        private Fluid() {
        }
    }

    /** Energy handlers. */
    public static final class Energy {
        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"));

        private Energy() {
        }
    }
}
