package com.evbenor.alchyx.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Registered hooks that adjust a humanoid model's pose from its render state.
 */
public final class HumanoidPoses {
    private HumanoidPoses() {}

    public interface Hook {
        void pose(HumanoidModel<?> model, HumanoidRenderState state);
    }

    /**
     * Copy-on-write, so a hook registered while apply is running does not break the loop; that
     * pass still uses the old list.
     */
    private static final List<HumanoidPoses.Hook> HOOKS = new CopyOnWriteArrayList<>();

    public static void register(HumanoidPoses.Hook hook) {
        HOOKS.add(hook);
    }

    /** Runs every registered hook in registration order. */
    public static void apply(HumanoidModel<?> model, HumanoidRenderState state) {
        // Later hooks run after earlier ones and can override the pose they set.
        for (HumanoidPoses.Hook hook : HOOKS) {
            hook.pose(model, state);
        }
    }
}
