package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyXClientConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client particles for blocks of a wave phasing out and materializing.
 */
public final class WaveEffects {
    private WaveEffects() {
    }

    private static final int GLOW = 0xFFB98CFF;
    /** Motes per block edge, before the density setting thins them. */
    private static final int POINTS_PER_EDGE = 4;

    /**
     * Motes drifting up out of a block that phases out.
     */
    public static void phaseOut(Level level, BlockPos pos) {
        float density = AlchyXClientConfig.waveParticles();
        RandomSource random = level.getRandom();
        // Density 0.5 gives 2 motes, and a density of 0 or below gives none.
        int motes = Math.round(POINTS_PER_EDGE * density);
        for (int i = 0; i < motes; i++) {
            double x = pos.getX() + random.nextDouble();
            double y = pos.getY() + random.nextDouble();
            double z = pos.getZ() + random.nextDouble();
            level.addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, 0.0, 0.02, 0.0);
        }
    }

    /** Particles for a block materializing. */
    public static void materialize(Level level, BlockPos pos, BlockState look, boolean hidden) {
        float density = AlchyXClientConfig.waveParticles();
        // Nothing is drawn at all, not even the flash, when the density is 0 or below.
        if (density <= 0.0f) return;
        RandomSource random = level.getRandom();
        Vec3 center = Vec3.atCenterOf(pos);

        // The block's wireframe: motes along each edge, drifting toward the center.
        for (int edge = 0; edge < 12; edge++) {
            // Four edges per axis, told apart by the other two coordinates.
            int axis = edge / 4;
            // For example, edge 5 gives axis 1, first 1 and second 0, so the edge runs along y at
            // x 1, z 0.
            int first = edge % 2;
            int second = edge / 2 % 2;
            for (int k = 0; k < POINTS_PER_EDGE; k++) {
                // Each mote is kept with the density as its chance; at 1 or above, every one is
                // kept.
                if (random.nextFloat() > density) continue;
                // There is one mote per quarter of the edge, jittered inside it, so k 2 lands
                // between 0.5 and 0.75.
                double along = (k + random.nextDouble()) / POINTS_PER_EDGE;
                double x = axis == 0 ? along : first;
                double y = axis == 1 ? along : (axis == 0 ? first : second);
                double z = axis == 2 ? along : second;
                Vec3 p = Vec3.atLowerCornerOf(pos).add(x, y, z);
                // Velocity is 4% of the offset to the center, so motes converge inward.
                Vec3 v = center.subtract(p).scale(0.04);
                level.addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, v.x, v.y, v.z);
            }
        }

        // Hidden blocks still get the wireframe but no flash or puffs.
        if (hidden) return;

        // A flash at the center and puffs pushed out of the faces.
        level.addParticle(ColorParticleOption.create(ParticleTypes.FLASH, GLOW),
                center.x, center.y, center.z, 0.0, 0.0, 0.0);
        // This is twice the mote count of phaseOut, giving 8 at full density.
        int puffs = Math.round(2.0f * POINTS_PER_EDGE * density);
        for (int i = 0; i < puffs; i++) {
            Direction face = Direction.getRandom(random);
            // The 0.52 offset sets each puff just outside its face, while the other two axes
            // spread across the face within ±0.5.
            var p = center.add(
                    face.getStepX() * 0.52 + (face.getStepX() == 0 ? random.nextDouble() - 0.5 : 0.0),
                    face.getStepY() * 0.52 + (face.getStepY() == 0 ? random.nextDouble() - 0.5 : 0.0),
                    face.getStepZ() * 0.52 + (face.getStepZ() == 0 ? random.nextDouble() - 0.5 : 0.0)
            );
            level.addParticle(
                    ParticleTypes.REVERSE_PORTAL, p.x, p.y, p.z, face.getStepX() * 0.05, face.getStepY() * 0.05, face.getStepZ() * 0.05
            );
        }
    }
}
