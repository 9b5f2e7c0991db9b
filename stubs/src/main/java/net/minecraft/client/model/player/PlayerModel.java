// Stand-in for the game's PlayerModel, holding only what this mod calls.
package net.minecraft.client.model.player;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** The player's model, with wide or slim arms. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    /** {@code slim} only shapes the mesh the root was baked from. */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** The player's parts, their cubes grown by {@code deformation}. */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        return new MeshDefinition(List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg"), deformation);
    }
}
