package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader: where the game folder is. The host sets it; its config/ folder holds
 * the mods' settings.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
