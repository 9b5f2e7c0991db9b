// Stand-in for the game's LocalPlayer, holding only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The player this client plays as. The stand-in moves no entity by physics: a player only moves
 * where it is put, so motion, falling and ground contact are not kept.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** The connection to the server; the client sets it once the server has added the player. */
    public ClientPacketListener connection;
    public ClientInput input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.input = new KeyboardInput(minecraft.options);
    }

    /** One client tick of the player: the events around it, and its input read. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        input.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** The stand-in's players turn their head with their body, so the head has no turn of its own. */
    public void setYHeadRot(float yHeadRot) {
    }

    /** Where the eye is, between the last tick and this one; the stand-in draws at whole ticks. */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public double distanceToSqr(double x, double y, double z) {
        return distanceToSqr(new Vec3(x, y, z));
    }

    /** The attribute's value; nothing in the stand-in modifies attributes, so it is the default. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return attribute.value().defaultValue();
    }

    public void setDeltaMovement(Vec3 motion) {
    }

    public void resetFallDistance() {
    }

    public void setOnGround(boolean onGround) {
    }
}
