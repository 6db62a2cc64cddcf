/*
 * Drives whole ranked battles by console line through ServerTestBase and checks the printed lines
 * and the JSON files the mod writes. twoPlayers seats Alice and Bob with teams. battle has Alice
 * challenge and Bob accept. Lines such as "turns X n", "win X", "flee X", "leave X", "join X" and
 * "wait s" then steer the battle to its end. Outcomes are read back through stored for
 * players.json and reasons for matches.json, so each test checks both the messages and what was
 * persisted.
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Challenges, battles and how they end, through the stand-in server. */
class BattleJobsTest extends ServerTestBase {
    @Test
    void usageQueueAndLeave() throws Exception {
        twoPlayers();
        // A bare "ranked" prints the usage line. Queue only reports that it is not enabled yet,
        // and the output of leave is not checked.
        assertPrinted(run("Alice: ranked", "Bob: ranked queue", "Bob: ranked leave"),
                "[Alice] " + P + "/ranked challenge <player> <singles|doubles>, /ranked stats, /ranked leaderboard, /ranked season",
                "[Bob] " + P + "Ranked queue is not enabled yet. Use /ranked challenge <player> <singles|doubles>.");
    }

    @Test
    void challengeIsRefusedForAnOfflineTargetYourselfOrABusyPlayerAndSuggestsOnlineNames() throws Exception {
        twoPlayers();
        // Zed never joined. "alice" in lower case is still refused as Alice herself, so the self
        // check ignores case. Tab completion of the target lists every online name, the caller's
        // own included.
        assertPrinted(run("Alice: ranked challenge Zed singles", "Alice: ranked challenge alice singles", "tab Bob ranked challenge "),
                "[Alice error] " + P + "That player is not online.",
                "[Alice error] " + P + "You cannot challenge yourself.",
                "[Bob tab] Alice, Bob");
        battle("singles");
        run("join Carol");
        // Carol is free but Alice is mid-battle, so the busy check covers the target as well as
        // the challenger.
        assertPrinted(run("Carol: ranked challenge Alice doubles"), "[Carol error] " + P + "One of those players is already in a ranked battle.");
    }

    @Test
    void acceptStartsATrackedBattleWithTheRankedFormat() throws Exception {
        twoPlayers();
        assertPrinted(run("Bob: ranked accept"), "[Bob error] " + P + "You do not have a pending ranked challenge.");
        List<String> out = run("Alice: ranked challenge Bob singles", "Bob: ranked accept");
        assertPrinted(out, "[Alice] " + P + "Ranked challenge sent to Bob for singles.",
                "[Bob] " + P + "Alice challenged you to a ranked singles battle. Use /ranked accept or /ranked deny.");
        // Counting exactly one matching line proves a single battle started, with level 50 and the
        // Sleep Clause Mod rule for singles.
        assertEquals(1, out.stream().filter(line -> line.matches("\\[cobblemon] battle .* started: Alice vs Bob, singles, level 50, rules \\[Sleep Clause Mod]")).count());
        // Ending the first battle frees both players, so the doubles challenge below is not
        // refused as busy.
        run("win Alice");
        run("Alice: ranked challenge Bob doubles", "leave Alice");
        // The challenge outlives the challenger's departure, and accept is what reports that the
        // challenger is gone.
        assertPrinted(run("Bob: ranked accept"), "[Bob error] " + P + "The challenger is no longer online.");
        run("join Alice client");
        // Doubles starts with an empty rules list, unlike singles.
        assertEquals(1, run("Alice: ranked challenge Bob doubles", "Bob: ranked accept").stream()
                .filter(line -> line.endsWith("started: Alice vs Bob, doubles, level 50, rules []")).count());
    }

    @Test
    void denyTellsBothPlayers() throws Exception {
        twoPlayers();
        // The first deny consumes the challenge, so the second finds nothing.
        assertPrinted(run("Alice: ranked challenge Bob singles", "Bob: ranked deny", "Bob: ranked deny"),
                "[Alice] " + P + "Ranked challenge denied.", "[Bob] " + P + "Ranked challenge denied.",
                "[Bob error] " + P + "You do not have a pending ranked challenge.");
        assertPrinted(run("Bob: ranked accept"), "[Bob error] " + P + "You do not have a pending ranked challenge.");
    }

    @Test
    void aRatedWinMovesRatingsRanksAndRecordsPaysTheRewardAndAnnouncesARankUp() throws Exception {
        // Alice starts at 195 and Bob has no record, so he begins at the default 0.
        write("players.json", "{\"players\": {\"" + uuid("Alice") + "\": {\"name\": \"Alice\", \"rating\": 195}}}");
        twoPlayers();
        battle("singles");
        // Turn 6 is the lowest turn that counts as rated. An equal-rated win pays +16 elsewhere,
        // which implies a K of 32. Alice's expected score against 0 is about 0.75, and 32 × 0.25 ≈
        // 8, taking her from 195 to 203. Bob is already at the floor of 0, so he shows 0 MMR.
        List<String> out = run("turns Bob 6", "win Alice");
        assertPrinted(out, "[Alice] " + P + "Ranked result: Alice defeated Bob. Alice +8 MMR, Bob 0 MMR.",
                "[Alice] " + P + "Victory reward: 2,000 CobbleDollars.",
                "[broadcast] " + P + "Alice has ranked up to Silver in Ranked Duels!");
        // Only the winner receives the victory reward line.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[Bob] " + P + "Victory")));
        JsonObject alice = stored("Alice");
        assertEquals(203, alice.get("rating").getAsInt());
        assertEquals("Silver", alice.get("rank").getAsString());
        assertEquals("Silver", alice.get("bestRank").getAsString());
        assertEquals(1, alice.get("winStreak").getAsInt());
        // Bob's loss is counted even though his rating could not drop.
        assertEquals(1, stored("Bob").get("seasonLosses").getAsInt());
        JsonObject match = read("matches.json").getAsJsonArray("matches").get(0).getAsJsonObject();
        assertEquals("NORMAL", match.get("reason").getAsString());
        assertEquals(195, match.get("playerARatingBefore").getAsInt());
        assertEquals(203, match.get("playerARatingAfter").getAsInt());
        assertEquals(6, match.get("turns").getAsInt());
    }

    @Test
    void shortBattlesEarlyForfeitsTheDailyLimitAndNoParticipantWinnerAreUnrated() throws Exception {
        twoPlayers();
        battle("singles");
        // A win at turn 5 is a SHORT_BATTLE. The loser is told why the battle was unrated.
        assertPrinted(run("turns Alice 5", "win Alice"), "[Bob] " + P + "This battle was not rated because it ended before turn 6.");
        battle("singles");
        // A flee before turn 6 is an EARLY_FORFEIT. It changes no MMR but still adds to the
        // fleeing player's forfeit count, as the next line checks.
        assertPrinted(run("turns Alice 2", "flee Bob"), "[Alice] " + P + "Battle ended by early forfeit. No MMR was changed.");
        assertEquals(1, stored("Bob").get("seasonForfeits").getAsInt());
        battle("singles");
        PokemonBattle noWinner = BattleRegistry.getBattleByParticipatingPlayerId(uuid("Alice"));
        BattleRegistry.closeBattle(noWinner);
        // Closing the battle and then emitting a victory with an empty winner list gives an ending
        // that names no participant, which is recorded as NO_RESULT.
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(noWinner, List.of()));
        // Each unrated ending still writes a match entry, kept in the order the battles ended.
        assertEquals(List.of("SHORT_BATTLE", "EARLY_FORFEIT", "NO_RESULT"), reasons());
        assertEquals(0, stored("Alice").get("rating").getAsInt());
        // Neither the short battle nor the early forfeit counted as a loss for Bob.
        assertEquals(0, stored("Bob").get("seasonLosses").getAsInt());

        // Three rated wins for Bob use up this pair's daily allowance of three rated matches.
        for (int rated = 0; rated < 3; rated++) {
            battle("singles");
            run("turns Alice 6", "win Bob");
        }
        battle("doubles");
        // The fourth match is refused a rating even in doubles, so the daily limit counts both
        // formats together.
        assertPrinted(run("turns Alice 6", "win Alice"),
                "[Alice] " + P + "This battle was not rated because these players have already completed 3 rated matches today.");
        assertEquals("DAILY_LIMIT", reasons().getLast());
        // All three rated wins were Bob's and the fourth was unrated, so Alice still has no wins.
        assertEquals(0, stored("Alice").get("seasonWins").getAsInt());
    }

    @Test
    void fleeingAfterTheForfeitThresholdIsARatedForfeitLoss() throws Exception {
        twoPlayers();
        battle("singles");
        // Fleeing at turn 6 or later is rated as an ordinary loss. It gives the same +16 as an
        // equal-rated win, with the reason FORFEIT.
        assertPrinted(run("turns Bob 6", "flee Bob"), "[Bob] " + P + "Ranked result: Alice defeated Bob. Alice +16 MMR, Bob 0 MMR.");
        assertEquals("FORFEIT", reasons().getFirst());
        assertEquals(1, stored("Bob").get("seasonForfeits").getAsInt());
        // A rated forfeit counts both as a forfeit and as a loss.
        assertEquals(1, stored("Bob").get("seasonLosses").getAsInt());
    }

    @Test
    void aRejoinWithinTheGraceRestoresTheBattleAndOneThatEndedMeanwhileIsUnratedUnlessTheAbsentPlayerWon() throws Exception {
        twoPlayers();
        battle("singles");
        // The default grace is 60 seconds. While it runs the result stays pending.
        assertPrinted(run("turns Alice 7", "leave Bob"), "[Alice] " + P + "Your opponent disconnected. Ranked result pending for 60 seconds.");
        assertPrinted(run("join Bob"), "[Bob] " + P + "Ranked battle connection restored.");
        // The restored battle is rated normally, so Bob goes to 16 and Alice stays at 0.
        run("win Bob");
        battle("singles");
        run("turns Alice 7", "leave Bob", "win Alice");
        // Alice won while Bob was away and he returned within the grace. The result is dropped and
        // recorded as DISCONNECT_RETURNED.
        assertPrinted(run("join Bob"), "[Bob] " + P + "The stopped battle could not be resumed and was not rated.");
        battle("singles");
        run("turns Alice 7", "leave Bob");
        // An absent player who wins is still rated. Bob at 16 has an expected score of about 0.52
        // against 0, and 32 × 0.48 ≈ 15.
        assertPrinted(run("win Bob"), "[Alice] " + P + "Ranked result: Bob defeated Alice. Bob +15 MMR, Alice 0 MMR.");
        assertEquals(List.of("NORMAL", "DISCONNECT_RETURNED", "NORMAL"), reasons());
        assertEquals(2, stored("Bob").get("seasonWins").getAsInt());
        // Alice never left in any of the three battles, so she has no disconnect losses.
        assertEquals(0, stored("Alice").get("seasonDisconnectLosses").getAsInt());
    }

    /** The one test that waits out the 5-second minimum: a challenge expires and absences lose. */
    @Test
    void challengesExpireAndAnAbsenceBeyondTheGraceLosesKeepingTheStoredNameOrNamingByUuid() throws Exception {
        // Both values are below the 5-second floor that loading applies, so both become 5 and the
        // single wait of 5.2 seconds covers them.
        write("config.json", "{\"challengeExpireSeconds\": 1, \"disconnectGraceSeconds\": 1}");
        twoPlayers();
        // Eve and Finn get no teams and are used only for a challenge left to expire.
        run("join Carol", "join Dave", "join Eve", "join Finn", "party Carol " + TEAM_A, "party Dave " + TEAM_B);
        run("join Gus", "join Hal", "party Gus " + TEAM_A, "party Hal " + TEAM_B, "Gus: ranked stats", "Hal: ranked stats");
        run("Gus: ranked challenge Hal singles", "Hal: ranked accept");
        // Hal loses while away, then the winner Gus leaves before the grace runs out.
        run("turns Gus 7", "leave Hal", "win Gus", "leave Gus");
        run("Bob: ranked stats", "Eve: ranked challenge Finn singles");
        battle("singles");
        // Two battles run at once, each with one player leaving at turn 7.
        run("Carol: ranked challenge Dave singles", "Dave: ranked accept", "turns Alice 7", "turns Dave 7", "leave Bob", "leave Dave");
        List<String> out = run("wait 5.2");
        assertPrinted(out, "[Eve] " + P + "Ranked challenge expired.", "[Finn] " + P + "Ranked challenge expired.",
                "[Alice] " + P + "Ranked result: Alice defeated Bob. Alice +16 MMR, Bob 0 MMR.",
                "[Carol] " + P + "Ranked result: Carol defeated " + uuid("Dave") + ". Carol +16 MMR, " + uuid("Dave") + " 0 MMR.");
        // The three DISCONNECT entries are the Gus–Hal, Alice–Bob and Carol–Dave battles.
        assertEquals(List.of("DISCONNECT", "DISCONNECT", "DISCONNECT"), reasons());
        assertEquals(1, stored("Bob").get("seasonDisconnectLosses").getAsInt());
        assertEquals(1, stored("Hal").get("seasonDisconnectLosses").getAsInt());
        assertEquals(1, stored("Gus").get("seasonWins").getAsInt());
        assertPrinted(run("Eve: ranked stats Bob", "Eve: ranked leaderboard"), "[Eve] Player: Bob",
                "[Eve] 4. Bob - Copper - 0", "[Eve] 6. " + uuid("Dave") + " - Copper - 0");
    }

    @Test
    void battleCamPacketsReachClientPlayersAndTheClientPartMarksTheBattle() throws Exception {
        twoPlayers();
        run("join Dave");
        String id = battle("singles");
        // While the battle runs, the cam line reports it as both ranked and a participant battle.
        assertPrinted(run("cam " + id), "[cam " + id + "] isRankedBattle=true, isParticipantBattle=true");
        List<String> joined = run("join Carol client");
        // A client player who joins mid-battle is sent the active packet at once, and only that
        // packet.
        assertEquals(List.of("[packet Carol] ixbenia_ranked:battlecam RankedBattleCamPayload[battleId=" + id + ", active=true]"), joined);
        List<String> ended = run("turns Alice 6", "win Alice", "cam " + id);
        assertPrinted(ended, "[packet Carol] ixbenia_ranked:battlecam RankedBattleCamPayload[battleId=" + id + ", active=false]",
                "[cam " + id + "] isRankedBattle=false, isParticipantBattle=false");
        // Dave joined without a client, so he receives no battle-cam packets.
        assertFalse(ended.stream().anyMatch(line -> line.startsWith("[packet Dave]")));
        id = battle("singles");
        // After Carol leaves, cam reports the new battle as unmarked.
        assertPrinted(run("leave Carol", "cam " + id), "[cam " + id + "] isRankedBattle=false, isParticipantBattle=false");
    }

    @Test
    void stoppingTheServerDropsOpenBattlesUnrated() throws Exception {
        twoPlayers();
        String id = battle("singles");
        // Turn 9 is past every rating threshold, so only the server stop keeps this battle
        // unrated.
        run("turns Alice 9", "Alice: ranked stats");
        stop();
        // run with no lines only collects what stop printed, including the inactive packet sent to
        // Bob's client.
        assertPrinted(run(), "[packet Bob] ixbenia_ranked:battlecam RankedBattleCamPayload[battleId=" + id + ", active=false]");
        assertEquals(new JsonArray(), read("matches.json").getAsJsonArray("matches"));
        assertEquals(0, stored("Alice").get("seasonWins").getAsInt());
    }

    /**
     * Gives the reason of each stored match, in file order.
     */
    private List<String> reasons() throws Exception {
        return read("matches.json").getAsJsonArray("matches").asList().stream()
                .map(match -> match.getAsJsonObject().get("reason").getAsString()).toList();
    }
}
