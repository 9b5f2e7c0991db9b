/*
 * Carries one machine's effects together with the front direction, named anchors and bounding box
 * of its multiblock pattern, in a form that its codec can encode and decode. Every field is
 * required except front, which is absent when the pattern has none.
 */
package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** A machine's effects joined with its multiblock pattern's front, anchors and bounding box. */
public record ResolvedAnimation(Identifier machine, Optional<Direction> front,
                                Map<String, BlockPos> anchors, BlockPos boxMin, BlockPos boxMax,
                                List<Effect> effects) {
    /**
     * The box corners use the keys box_min and box_max, and anchors is a map from anchor names to
     * block positions.
     */
    public static final Codec<ResolvedAnimation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("machine").forGetter(ResolvedAnimation::machine),
            Direction.CODEC.optionalFieldOf("front").forGetter(ResolvedAnimation::front),
            Codec.unboundedMap(Codec.STRING, BlockPos.CODEC).fieldOf("anchors").forGetter(ResolvedAnimation::anchors),
            BlockPos.CODEC.fieldOf("box_min").forGetter(ResolvedAnimation::boxMin),
            BlockPos.CODEC.fieldOf("box_max").forGetter(ResolvedAnimation::boxMax),
            Effect.CODEC.listOf().fieldOf("effects").forGetter(ResolvedAnimation::effects)
    ).apply(instance, ResolvedAnimation::new));
}
