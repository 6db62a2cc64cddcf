package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's entry point of a mod's dedicated-server part.
 */
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
