// Stand-in for the game's CommandSourceStack, holding only what this mod calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Who runs a command, where, and with which permission level; feedback goes to its output. */
public class CommandSourceStack {
    private final @Nullable MinecraftServer server;
    private final @Nullable ServerLevel level;
    private final @Nullable Entity entity;
    private final Vec3 position;
    private final int permission;
    private final Consumer<String> output;

    public CommandSourceStack(@Nullable MinecraftServer server, @Nullable ServerLevel level, @Nullable Entity entity,
                              Vec3 position, int permission, Consumer<String> output) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permission = permission;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public @Nullable MinecraftServer getServer() {
        return server;
    }

    public @Nullable ServerLevel getLevel() {
        return level;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public Vec3 getPosition() {
        return position;
    }

    /**
     * The broadcast flag is ignored, while in the game a true value also tells operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept("[failure] " + message.getString());
    }

    public void sendSystemMessage(Component message) {
        output.accept(message.getString());
    }
}
