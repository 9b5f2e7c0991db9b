package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** What a track animates against. */
public enum Trigger implements StringRepresentable {
    /** Always holds. */
    ALWAYS("always"),
    /** Holds while not working. */
    IDLE("idle"),
    /** Holds while working. */
    WORKING("working"),
    /** One-shot event at the start. */
    START("start"),
    /** One-shot event at the finish. */
    FINISH("finish");

    /**
     * The codec reads and writes each trigger by its lowercase id, so changing an id breaks any
     * saved or data-driven value that uses the old one.
     */
    public static final Codec<Trigger> CODEC = StringRepresentable.fromEnum(Trigger::values);

    private final String id;

    Trigger(String id) {
        this.id = id;
    }

    /** {@code true} for the triggers that are held for a state, {@code false} for one-shot edge events. */
    public boolean continuous() {
        return this == ALWAYS || this == IDLE || this == WORKING;
    }

    /**
     * Whether a continuous trigger currently holds, given whether it is working.
     *
     * <p>Only {@link #continuous continuous} triggers can hold; edge triggers always return {@code false}.
     */
    public boolean holds(boolean working) {
        return switch (this) {
            case ALWAYS -> true;
            case IDLE -> !working;
            case WORKING -> working;
            // START and FINISH end here, so edge triggers never hold for any working value.
            default -> false;
        };
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
