package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Fabric API's server tick events.
 */
public final class ServerTickEvents {
    /**
     * Fabric API also offers START_SERVER_TICK and per-world tick events, absent here.
     */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onEndTick(server)));

    private ServerTickEvents() {
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
