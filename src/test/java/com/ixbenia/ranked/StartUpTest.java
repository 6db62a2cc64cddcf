/*
 * Starts the server over prepared data files and checks what start-up writes and recomputes:
 * default files on a first run, ranks rebuilt from current bands, fallbacks for broken JSON, and
 * catch-up soft resets. Files are written with write before start so that loading sees them.
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start-up and the soft resets that fall due, through the stand-in server. */
class StartUpTest extends ServerTestBase {
    @Test
    void aFirstStartWritesTheDefaultConfigAndEmptyData() throws Exception {
        // An empty game folder gives version 6 defaults with seven ranks, no players, season 1 and
        // no matches.
        start();
        JsonObject config = read("config.json");
        assertEquals(6, config.get("configVersion").getAsInt());
        assertEquals(7, config.getAsJsonArray("ranks").size());
        assertEquals(0, read("players.json").getAsJsonObject("players").size());
        assertEquals(1, read("seasons.json").get("currentSeason").getAsInt());
        assertTrue(read("matches.json").getAsJsonArray("matches").isEmpty());
    }

    @Test
    void storedPlayersAreLoadedWithRanksFromTheCurrentBands() throws Exception {
        write("players.json", "{\"players\": {\"" + uuid("Zed") + "\": {\"name\": \"Zed\", \"rating\": 450, \"rank\": \"Iron\", \"bestRating\": 900}}}");
        start();
        // The stored "Iron" is discarded and the rank is recomputed from rating 450. The best rank
        // is likewise recomputed from bestRating 900.
        assertEquals("Gold", stored("Zed").get("rank").getAsString());
        assertEquals("Diamond", stored("Zed").get("bestRank").getAsString());
    }

    @Test
    void aMalformedConfigGivesDefaultsAndAMalformedFileStaysOnDisk() throws Exception {
        // Truncated JSON in both files.
        write("config.json", "{\"kFactor\": ");
        write("players.json", "{\"players\": ");
        twoPlayers();
        battle("singles");
        // The broken config falls back to defaults, so an equal-rated win still pays +16.
        assertPrinted(run("turns Alice 6", "win Alice"), "[Alice] [The Poke Isles] Ranked result: Alice defeated Bob. Alice +16 MMR, Bob 0 MMR.");
        assertEquals("{\"kFactor\": ", Files.readString(dataDir().resolve("config.json")));
        // Neither broken file is overwritten, not even after a rated battle.
        assertEquals("{\"players\": ", Files.readString(dataDir().resolve("players.json")));
    }

    @Test
    void dueSoftResetsApplyEveryWholePeriodAndKeepTheLeftoverDays() throws Exception {
        // Sixty-five days back covers two whole periods, which the reset message and the 60 days
        // added below imply, leaving 5 days over.
        long anchor = System.currentTimeMillis() - Duration.ofDays(65).toMillis();
        write("seasons.json", "{\"currentSeason\": 2, \"seasonStartedAt\": " + anchor + ", \"lastSoftResetAt\": " + anchor + "}");
        write("players.json", "{\"players\": {\"" + uuid("Zed") + "\": {\"name\": \"Zed\", \"rating\": 1000},"
                + "\"" + uuid("Amy") + "\": {\"name\": \"Amy\", \"rating\": 999}, \"" + uuid("Max") + "\": {\"name\": \"Max\", \"rating\": 100}}}");
        write("config.json", "{\"minimumRating\": 100}");
        start();
        List<String> out = run();
        assertEquals("[broadcast] [The Poke Isles] Ranked soft reset applied: ratings reduced by 20% (2 periods).", out.getFirst());
        // Each period cuts 20%, compounding: 1000 × 0.8 × 0.8 = 640, and Amy's 999 ends at 639.
        assertEquals(640, stored("Zed").get("rating").getAsInt());
        assertEquals("Platinum", stored("Zed").get("rank").getAsString());
        assertEquals(639, stored("Amy").get("rating").getAsInt());
        // Max already sits at the minimum of 100, so his rating is unchanged and he is not counted
        // as affected.
        assertEquals(100, stored("Max").get("rating").getAsInt());
        JsonObject seasons = read("seasons.json");
        // The anchor advances by whole periods only, so the 5 leftover days carry into the next
        // period.
        assertEquals(anchor + Duration.ofDays(60).toMillis(), seasons.get("lastSoftResetAt").getAsLong());
        assertEquals(2, seasons.getAsJsonArray("softResets").get(0).getAsJsonObject().get("affectedPlayers").getAsInt());
    }
}
