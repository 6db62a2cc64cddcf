package net.minecraft.server;

import java.io.PrintStream;

import net.minecraft.class_2168;
import net.minecraft.class_3324;

/**
 * Stand-in for Minecraft's MinecraftServer: its player manager and its console, where every
 * message shows as one line.
 */
public final class MinecraftServer {
    private final class_3324 playerManager = new class_3324(this);
    private final PrintStream console;

    public MinecraftServer(PrintStream console) {
        this.console = console;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** The console as a command source: no entity, permission level 4. */
    public class_2168 commandSource() {
        return new class_2168(this, null, 4);
    }

    public synchronized void print(String line) {
        console.println(line);
    }
}
