/*
 * Checks the stats, leaderboard and season views and the admin commands by console line, reading
 * the results from the printed lines and the files in the data folder. Permission gating, the
 * rating floor from minimumRating and name lookups that ignore case are all exercised through
 * these commands.
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Stats, leaderboard, season and the admin commands, through the stand-in server. */
class StatsAndAdminTest extends ServerTestBase {
    @Test
    void statsShowsYourOwnOrANamedPlayersRecord() throws Exception {
        twoPlayers();
        battle("singles");
        run("turns Alice 6", "win Alice");
        // One equal-rated win leaves Alice at 16, still Copper, and her stats are exactly eight
        // lines.
        assertEquals(List.of("[Alice] [The Poke Isles Ranked]", "[Alice] Player: Alice", "[Alice] Rank: Copper", "[Alice] Rating: 16",
                "[Alice] Season Record: 1W / 0L", "[Alice] Win Streak: 1", "[Alice] Best Rank: Copper", "[Alice] Best Rating: 16"),
                run("Alice: ranked stats"));
        run("leave Bob", "join Carol");
        // "bob" finds the offline Bob's record regardless of case. The console has no player, so
        // its own stats are refused.
        assertPrinted(run("Carol: ranked stats bob", "Carol: ranked stats Zed", "console: ranked stats"),
                "[Carol] Player: Bob", "[Carol] Season Record: 0W / 1L",
                "[Carol error] " + P + "No ranked data exists for Zed.",
                "[console error] " + P + "This command must be run by a player.");
    }

    @Test
    void leaderboardListsTheTopTenByRatingThenName() throws Exception {
        twoPlayers();
        // Alice and Bob are online, but neither has a record yet, so the board is empty.
        assertEquals(List.of("[Bob] [The Poke Isles Ranked - Leaderboard]", "[Bob] No ranked trainers yet."), run("Bob: ranked leaderboard"));
        // Stopping first lets the hand-written players.json be read when twoPlayers starts the
        // server again.
        stop();
        write("players.json", "{\"players\": {\"" + uuid("Zed") + "\": {\"name\": \"Zed\", \"rating\": 300},"
                + "\"" + uuid("Amy") + "\": {\"name\": \"amy\", \"rating\": 300}, \"" + uuid("Max") + "\": {\"name\": \"Max\", \"rating\": 500}}}");
        twoPlayers();
        // Amy and Zed tie at 300. "amy" sorts ahead of "Zed", so the name tiebreak ignores case.
        assertEquals(List.of("[Bob] [The Poke Isles Ranked - Leaderboard]", "[Bob] 1. Max - Gold - 500", "[Bob] 2. amy - Silver - 300",
                "[Bob] 3. Zed - Silver - 300"), run("Bob: ranked leaderboard"));
    }

    @Test
    void seasonShowsTheSeasonItsLeaderAndTheNextSoftReset() throws Exception {
        write("seasons.json", "{\"currentSeason\": 3, \"seasonStartedAt\": 1700000000000, \"lastSoftResetAt\": 1700000000000}");
        write("config.json", "{\"softResetEnabled\": false}");
        twoPlayers();
        List<String> out = run("Bob: ranked stats", "Bob: ranked season");
        assertEquals("[Bob] Current Season: 3", out.get(9));
        assertEquals("[Bob] Ranked Players: 1", out.get(11));
        assertEquals("[Bob] Top Player: Bob - 0", out.get(12));
        // Soft resets are disabled, so no next-reset line follows, making 13 lines in all.
        assertEquals(13, out.size());
    }

    @Test
    void reloadReadsTheEditedConfigForTheNextBattle() throws Exception {
        twoPlayers();
        String config = Files.readString(dataDir().resolve("config.json"));
        write("config.json", config.replace("\"flatLevel\": 50", "\"flatLevel\": 30"));
        assertPrinted(run("Alice: ranked reload", "console: ranked admin reload"),
                "[Alice] " + P + "Ranked configuration reloaded.", "[console] " + P + "Ranked configuration reloaded.");
        // The reloaded flatLevel applies to the next battle's level.
        assertTrue(run("Alice: ranked challenge Bob singles", "Bob: ranked accept").stream().anyMatch(line -> line.contains(", level 30, ")));
    }

    @Test
    void setratingAndResetratingChangeAStoredOrOnlinePlayersRating() throws Exception {
        write("config.json", "{\"minimumRating\": 100}");
        twoPlayers();
        // A setrating of 50 is raised to the minimum of 100. The parser rejects -1 before the
        // command runs, and Zed has no record to change.
        assertPrinted(run("Alice: ranked admin setrating Bob 700", "Alice: ranked admin setrating bob 50",
                        "Alice: ranked admin setrating Bob -1", "Alice: ranked admin resetrating Zed"),
                "[Alice] " + P + "Set Bob's rating to 700.", "[Alice] " + P + "Set Bob's rating to 100.",
                "[Alice error] Integer must not be less than 0, found -1",
                "[Alice error] " + P + "Player must be online once before their rating can be changed.");
        JsonObject bob = stored("Bob");
        assertEquals("Copper", bob.get("rank").getAsString());
        // bestRating and bestRank keep the 700 peak while the rating falls back to 100.
        assertEquals("Platinum", bob.get("bestRank").getAsString());
        assertEquals(700, bob.get("bestRating").getAsInt());
        run("leave Bob", "console: ranked admin setrating Bob 450", "console: ranked admin resetrating bob");
        // Offline changes act on the stored record, and reset lands on the minimum of 100.
        assertEquals(100, stored("Bob").get("rating").getAsInt());
    }

    @Test
    void endseasonArchivesTheStandingsCrownsTheBattleLordAndResetsRatings() throws Exception {
        twoPlayers();
        run("Alice: ranked admin setrating Bob 450", "Alice: ranked admin setrating Alice 300");
        List<String> out = run("console: ranked admin endseason");
        assertPrinted(out, "[broadcast] " + P + "Season 1 archived. All ranked ratings reset to 0. Season 2 has begun.",
                "[broadcast] " + P + "Season Champion: [BattleLord] Bob");
        JsonObject seasons = read("seasons.json");
        assertEquals(2, seasons.get("currentSeason").getAsInt());
        JsonObject archive = seasons.getAsJsonArray("archives").get(0).getAsJsonObject();
        assertEquals("Bob", archive.get("championName").getAsString());
        assertEquals(450, archive.getAsJsonArray("standings").get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals(300, archive.getAsJsonArray("standings").get(1).getAsJsonObject().get("rating").getAsInt());
        assertEquals(0, stored("Bob").get("rating").getAsInt());
        // Ratings go to 0, but bestRating keeps the pre-reset peak.
        assertEquals(450, stored("Bob").get("bestRating").getAsInt());
        assertPrinted(run("Alice: ranked stats Bob", "Alice: ranked season"),
                "[Alice] Title: [BattleLord] - Season 1 Champion", "[Alice] Current BattleLord: [BattleLord] Bob");
    }

    @Test
    void theAdminBranchIsHiddenFromPlayersWithoutOperatorLevel() throws Exception {
        twoPlayers();
        // Without operator level, admin and reload are unknown commands and absent from tab lists.
        // An operator's "a" completes to both accept and admin.
        assertPrinted(run("Bob: ranked admin endseason", "Bob: ranked reload", "tab Bob ranked ", "tab Alice ranked a"),
                "[Bob error] Unknown or incomplete command: ranked admin endseason",
                "[Bob error] Unknown or incomplete command: ranked reload",
                "[Bob tab] challenge, accept, deny, queue, leave, stats, leaderboard, season",
                "[Alice tab] accept, admin");
        // Bob's endseason attempt changed nothing.
        assertEquals(1, read("seasons.json").get("currentSeason").getAsInt());
    }
}
