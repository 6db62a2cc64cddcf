package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerCommandSource: who runs a command (a player, or the console when
 * the player is null) and at which permission level. Feedback shows as "[NAME] text" or
 * "[console] text", errors as "[NAME error] text".
 */
public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        server.print("[" + name() + "] " + feedback.get().getString());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        server.print("[" + name() + " error] " + message.getString());
    }

    /** getEntity: the player, or null for the console */
    public Object method_9228() {
        return player;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int required) {
        return level >= required;
    }

    private String name() {
        return player == null ? "console" : player.method_5477().getString();
    }
}
