// Stand-in for the game's Entity, holding only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

/** A thing in a level with a position. */
public abstract class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    private final CompoundTag persistentData = new CompoundTag();
    /** Moves through blocks, unmoved by gravity; the stand-in has no physics, so it is only kept. */
    public boolean noPhysics;
    private boolean invisible;
    /** Last tick's place and turn (two names for the place), for drawing between ticks; the stand-in draws at whole ticks. */
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    /** Ticks the entity has lived; the stand-in does not tick entities, so only its owners advance it. */
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.position = pos;
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        this.removed = true;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** Takes saved data (such as a figure's written tag data): the stand-in entity keeps only {@code Invisible}. */
    public void load(ValueInput input) {
        invisible = input.getBooleanOr("Invisible", invisible);
    }

    public boolean isSpectator() {
        return false;
    }

    /** Data mods keep on the entity across saves. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** The name the entity goes by on scoreboards: its UUID (players use their name). */
    public String getScoreboardName() {
        return getUUID().toString();
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }
}
