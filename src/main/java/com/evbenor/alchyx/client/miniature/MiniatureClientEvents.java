package com.evbenor.alchyx.client.miniature;

import com.evbenor.alchyx.miniature.BoxWatch;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Client-side housekeeping for miniatures: caches must not outlive the
 * connection, and meshes must not survive a model reload.
 */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class MiniatureClientEvents {

    private MiniatureClientEvents() {
    }

    /** Leaving the server clears every cached box, mesh cache and puppet. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        BoxWatch.clientClear();
        // This empties only the geometry memo. Stored meshes are left to the modelsReloaded
        // generation check.
        BoxMesh.clearCaches();
        Puppets.clear();
    }

    /**
     * A model bake swaps every baked model, and meshes keep the vertices and
     * UVs they were built with. Bumping the generation marks every stored mesh
     * stale so it is rebuilt.
     */
    @SubscribeEvent
    public static void onModelsBaked(ModelEvent.BakingCompleted event) {
        // Runs once the bake is complete, so the next isStale check compares against the new
        // generation.
        BoxMesh.modelsReloaded();
    }

}
