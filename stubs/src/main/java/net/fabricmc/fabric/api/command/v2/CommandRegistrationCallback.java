package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

/**
 * Stand-in for Fabric API's command registration callback: fired once for the server's
 * dispatcher. registryAccess and environment are the host's, which this mod does not read.
 */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(listener -> listener.register(dispatcher, registryAccess, environment)));

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, String environment);
}
