package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's entry point of a mod's client part.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
