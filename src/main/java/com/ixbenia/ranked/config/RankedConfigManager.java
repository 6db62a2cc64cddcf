/*
 * Reads and writes RankedConfig as pretty-printed JSON in config.json inside the given directory.
 * load() saves and returns defaults when the file is absent. Otherwise it parses the file,
 * sanitizes it and writes the cleaned result back. On any exception it returns defaults without
 * saving them. save() writes a sibling .tmp file first and then moves it over config.json.
 */
package com.ixbenia.ranked.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

public final class RankedConfigManager {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path directory;
    private final Path configFile;
    private final Logger logger;

    public RankedConfigManager(Path directory, Logger logger) {
        this.directory = directory;
        this.configFile = directory.resolve("config.json");
        this.logger = logger;
    }

    public RankedConfig load() {
        try {
            Files.createDirectories(directory);
            if (!Files.exists(configFile)) {
                RankedConfig config = RankedConfig.defaults();
                save(config);
                return config;
            }

            RankedConfig config = gson.fromJson(Files.readString(configFile), RankedConfig.class);
            // Gson yields null for an empty file. That case falls back to defaults, which still
            // pass through sanitize and save below.
            if (config == null) {
                config = RankedConfig.defaults();
            }
            config.sanitize();
            // Writing back persists migrations and clamped values, so the file matches the config
            // in use.
            save(config);
            return config;
        } catch (Exception exception) {
            // Parse errors are thrown before any save, so a file that fails to parse is left on
            // disk as it was.
            logger.error("Failed to load ranked config; using defaults", exception);
            return RankedConfig.defaults();
        }
    }

    public void save(RankedConfig config) throws IOException {
        Files.createDirectories(directory);
        Path temporary = configFile.resolveSibling(configFile.getFileName() + ".tmp");
        Files.writeString(temporary, gson.toJson(config));
        moveIntoPlace(temporary, configFile);
    }

    /**
     * An atomic replace is tried first. If the filesystem refuses it, a plain replacing move is
     * used instead.
     */
    private static void moveIntoPlace(Path temporary, Path target) throws IOException {
        try {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
