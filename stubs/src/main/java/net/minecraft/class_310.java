package net.minecraft;

/**
 * Stand-in for Minecraft's MinecraftClient: the client part's game, which runs the tasks handed to
 * it on its own thread; here that is the thread that hands them over.
 */
public final class class_310 {
    public void execute(Runnable task) {
        task.run();
    }
}
