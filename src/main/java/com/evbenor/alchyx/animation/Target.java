/*
 * Describes where an effect plays: a named anchor with an optional offset, or a block id or tag
 * with state values to match. The codec also accepts short forms: a bare name or a three-number
 * offset from core.
 */
package com.evbenor.alchyx.animation;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Where an effect plays: a named anchor, an offset from it, or a block
 * (id or #tag, with optional state values) to match.
 */
public record Target(Optional<String> anchor, Optional<String> block, Map<String, String> state, Vec3 offset) {
    /**
     * An anchor named core with no block, no state and no offset.
     */
    public static final Target CORE = new Target(Optional.of("core"), Optional.empty(), Map.of(), Vec3.ZERO);

    /**
     * Every field is optional, so an empty object decodes with both anchor and block empty; the
     * object form is tried first, then a plain string is taken as an anchor name and a
     * three-number list as an offset from core.
     */
    private static final Codec<Target> OBJECT = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("anchor").forGetter(Target::anchor),
            Codec.STRING.optionalFieldOf("block").forGetter(Target::block),
            BlockLook.STATE.optionalFieldOf("state", Map.of()).forGetter(Target::state),
            Vec3.CODEC.optionalFieldOf("offset", Vec3.ZERO).forGetter(Target::offset)
    ).apply(instance, Target::new));

    /** "core" | "top_left" | [0, 0, -1] | {"anchor": ..., "offset": ...} | {"block": ..., "state": {...}} */
    public static final Codec<Target> CODEC = Codec.withAlternative(OBJECT,
            Codec.either(Codec.STRING, Vec3.CODEC).xmap(
                    either -> either.<Target>map(
                            name -> new Target(Optional.of(name), Optional.empty(), Map.of(), Vec3.ZERO),
                            offset -> new Target(Optional.of("core"), Optional.empty(), Map.of(), offset)),
                    target -> Either.left(target.anchor().orElse("core"))));

    public boolean matches(BlockState look) {
        // Targets with no block never match, even when they name an anchor.
        if (block.isEmpty()) return false;
        String name = block.get();
        // A leading # means a tag: #minecraft:logs tests tag membership, while a plain id must
        // equal the block's registry key.
        boolean blockOk = name.startsWith("#")
                ? look.is(TagKey.create(Registries.BLOCK, Identifier.parse(name.substring(1))))
                : BuiltInRegistries.BLOCK.getKey(look.getBlock()).equals(Identifier.parse(name));
        // Both the block and every listed state value must match.
        return blockOk && BlockLook.matches(look, state);
    }
}
