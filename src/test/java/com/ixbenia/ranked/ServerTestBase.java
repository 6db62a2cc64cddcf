package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod through its entry points on the stand-in server, in a temporary game folder, and
 * runs console lines as players and Cobblemon would.
 */
abstract class ServerTestBase {
    /** The prefix of the mod's messages. */
    static final String P = "[The Poke Isles] ";
    static final String TEAM_A = "pikachu eevee bulbasaur charmander squirtle jigglypuff";
    static final String TEAM_B = "snorlax gengar onix machop abra geodude";

    @TempDir
    Path gameDir;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private int seen;
    private Main server;

    void start() throws Exception {
        server = new Main(gameDir, new PrintStream(console, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the lines and returns what the console printed meanwhile. */
    List<String> run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        String printed = console.toString(StandardCharsets.UTF_8);
        List<String> fresh = printed.substring(seen).lines().toList();
        seen = printed.length();
        return fresh;
    }

    /** Alice (an operator) and Bob join with their clients and full teams; the server starts first if needed. */
    void twoPlayers() throws Exception {
        if (server == null) {
            start();
        }
        run("join Alice op client", "join Bob client", "party Alice " + TEAM_A, "party Bob " + TEAM_B);
    }

    /** Alice challenges Bob, Bob accepts; returns the started battle's id. */
    String battle(String format) {
        List<String> out = run("Alice: ranked challenge Bob " + format, "Bob: ranked accept");
        String started = out.stream().filter(line -> line.startsWith("[cobblemon] battle ")).findFirst().orElseThrow();
        return started.split(" ")[2];
    }

    void write(String file, String json) throws IOException {
        Files.createDirectories(dataDir());
        Files.writeString(dataDir().resolve(file), json);
    }

    JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir().resolve(file))).getAsJsonObject();
    }

    /** The stored record of that player. */
    JsonObject stored(String name) throws IOException {
        return read("players.json").getAsJsonObject("players").getAsJsonObject(uuid(name).toString());
    }

    Path dataDir() {
        return gameDir.resolve("config").resolve("ixbenia_ranked");
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void assertPrinted(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> "missing: " + line + "\nin:\n" + String.join("\n", out));
        }
    }
}
