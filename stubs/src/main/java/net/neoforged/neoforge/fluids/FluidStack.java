// Stand-in for NeoForge's FluidStack, holding only what this mod calls.
package net.neoforged.neoforge.fluids;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount of a fluid, in millibuckets. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    /**
     * Only the id and amount are written, while NeoForge's codec also writes the stack's data
     * components, which this stub does not hold.
     */
    private static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(i, FluidStack::new));
    /** {"id": fluid, "amount": mB}, or {} for none; the stand-in's tanks save with it. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public DataResult<FluidStack> parse(JsonElement json) {
            return json instanceof JsonObject o && o.isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(json);
        }

        @Override
        public DataResult<JsonElement> encodeStart(FluidStack stack) {
            return stack.isEmpty() ? DataResult.success(new JsonObject()) : CODEC.encodeStart(stack);
        }
    };

    private final Fluid fluid;
    /**
     * The amount is final, so it cannot change, unlike NeoForge's stack, which has setAmount, grow
     * and shrink.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public FluidStack copy() {
        return new FluidStack(fluid, amount);
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid();
    }
}
