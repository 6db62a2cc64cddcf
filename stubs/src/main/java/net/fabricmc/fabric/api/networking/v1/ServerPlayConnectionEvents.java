package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Fabric API's player connection events on the server.
 */
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) ->
            listeners.forEach(listener -> listener.onPlayReady(handler, sender, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) ->
            listeners.forEach(listener -> listener.onPlayDisconnect(handler, server)));

    private ServerPlayConnectionEvents() {
    }

    /** sender: what sends packets to the joining player (its connection here). */
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
