package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * One machine animation file.
 *
 * A file with a "machine" field maps onto that machine. Files without it
 * map onto the machine whose id matches the file id. A file with "replace"
 * true clears all the effects registered so far for its machine.
 */
public record MachineAnimation(Optional<Identifier> machine, boolean replace, List<Effect> effects) {
    /**
     * "effects" is required but may be empty. With replace true, an empty list clears the effects
     * from earlier files for that machine.
     */
    public static final Codec<MachineAnimation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.optionalFieldOf("machine").forGetter(MachineAnimation::machine),
            Codec.BOOL.optionalFieldOf("replace", false).forGetter(MachineAnimation::replace),
            Effect.CODEC.listOf().fieldOf("effects").forGetter(MachineAnimation::effects)
    ).apply(instance, MachineAnimation::new));
}
