/*
 * Unit-checks the building blocks directly: Elo changes, rank lookup and colours, challenge
 * bookkeeping, permission levels, payload codecs and client battle marks. No console scripting is
 * involved. ChallengeManager and PermissionService run against a bare MinecraftServer whose
 * console output is captured, and the client state is static, so it is cleared around its checks.
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.ranked.battle.RankedFormat;
import com.ixbenia.ranked.challenge.ChallengeManager;
import com.ixbenia.ranked.client.RankedBattleCamClientState;
import com.ixbenia.ranked.config.RankDefinition;
import com.ixbenia.ranked.config.RankedConfig;
import com.ixbenia.ranked.network.RankedBattleCamParticipantPayload;
import com.ixbenia.ranked.network.RankedBattleCamPayload;
import com.ixbenia.ranked.service.EloService;
import com.ixbenia.ranked.service.PermissionService;
import com.ixbenia.ranked.service.RankService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, each through the class that holds it. */
class RulesTest {
    private final EloService elo = new EloService();
    private final RankService ranks = new RankService();

    @Test
    void eloChangesAreClampedFromOneToThirtyTwoAndRatingsHeldAtTheMinimum() {
        // With equal ratings and K 32, the expected score is 0.5, so the change is 32 × 0.5 = 16
        // each way.
        assertEquals(new EloService.EloResult(1016, 984, 16, -16), elo.calculate(1000, 1000, 32, 0));
        // K 100 would give 50, but the change is capped at 32.
        assertEquals(new EloService.EloResult(1032, 968, 32, -32), elo.calculate(1000, 1000, 100, 0));
        // Against 0, the winner's raw gain rounds below 1 and is raised to 1. The loser is held at
        // the minimum of 0, so his change is 0.
        assertEquals(new EloService.EloResult(3001, 0, 1, 0), elo.calculate(3000, 0, 32, 0));
        // At 100 against 110 the expected score is about 0.486, and 32 × 0.514 ≈ 16. The loser
        // would fall to 94, is held at the minimum 100, and so loses only 10.
        assertEquals(new EloService.EloResult(116, 100, 16, -10), elo.calculate(100, 110, 32, 100));
    }

    @Test
    void ranksComeFromTheBandOrTheLastOneReachedAndRankUpsFromListPosition() {
        RankedConfig config = RankedConfig.defaults();
        assertEquals("Crimson", ranks.rankFor(1199, config));
        assertEquals("Iridescent", ranks.rankFor(50_000, config));
        config.ranks = List.of(new RankDefinition("Low", 0, 99), new RankDefinition("High", 200, 299));
        // 150 falls in the gap between bands, so the last band reached, Low, applies. Values above
        // every band take the top one, and values below every band take the first.
        assertEquals("Low", ranks.rankFor(150, config));
        assertEquals("High", ranks.rankFor(500, config));
        assertEquals("Low", ranks.rankFor(-5, config));
        // Rank-up compares list positions and matches names without case. A null previous rank
        // counts as a rank up, and equal or lower positions do not.
        assertTrue(ranks.isRankUp("low", "High", config));
        assertTrue(ranks.isRankUp(null, "Low", config));
        assertFalse(ranks.isRankUp("High", "Low", config));
        assertFalse(ranks.isRankUp("High", "High", config));
        config.ranks.getFirst().color = "#12345G";
        // The colour "#12345G" is not valid hex, so coloredName falls back to white.
        assertEquals(0xFFFFFF, ranks.coloredName("Low", config).method_10866().color().rgb());
        assertEquals(0xFFD700, ranks.coloredName("Gold", RankedConfig.defaults()).method_10866().color().rgb());
    }

    @Test
    void aChallengerHoldsOneChallengeATargetReceivesOneAndExpiredOnesCannotBeAccepted() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        MinecraftServer server = new MinecraftServer(new PrintStream(console, true, StandardCharsets.UTF_8));
        class_3222 alice = player(server, "Alice"), bob = player(server, "Bob"), carol = player(server, "Carol");
        // The supplier gives the expiry in seconds. At 60, nothing expires during the test.
        ChallengeManager lasting = new ChallengeManager(() -> 60);
        lasting.create(alice, bob, RankedFormat.SINGLES);
        lasting.create(alice, carol, RankedFormat.DOUBLES);
        // Alice's second challenge replaced her first, so Bob has nothing to take.
        assertTrue(lasting.take(bob.method_5667()).isEmpty());
        lasting.create(bob, carol, RankedFormat.SINGLES);
        // Bob's challenge replaced Alice's one to Carol, since a target holds only the newest.
        assertEquals(bob.method_5667(), lasting.take(carol.method_5667()).orElseThrow().challenger());

        // With 0 seconds, every challenge is already expired when created.
        ChallengeManager expired = new ChallengeManager(() -> 0);
        expired.create(alice, bob, RankedFormat.SINGLES);
        assertTrue(expired.take(bob.method_5667()).isEmpty());
        expired.create(alice, bob, RankedFormat.SINGLES);
        // Deny still finds an expired challenge that tick has not yet removed.
        assertTrue(expired.deny(bob.method_5667()).isPresent());
        expired.create(alice, bob, RankedFormat.SINGLES);
        // tick drops the expired challenge and messages both players, which the captured console
        // shows.
        expired.tick(server);
        assertEquals(List.of("[Alice] [The Poke Isles] Ranked challenge expired.", "[Bob] [The Poke Isles] Ranked challenge expired."),
                console.toString(StandardCharsets.UTF_8).lines().toList());
        assertTrue(expired.deny(bob.method_5667()).isEmpty());
    }

    @Test
    void adminNodesNeedOperatorLevelTwoAndOtherNodesNone() {
        MinecraftServer server = new MinecraftServer(System.out);
        class_3222 player = player(server, "Alice");
        PermissionService permissions = new PermissionService();
        // The true flag marks an admin node, which needs operator level 2. Level 1 is refused,
        // while a non-admin node passes at level 0.
        assertTrue(permissions.has(new class_2168(server, player, 2), "pokeislesranked.admin", true));
        assertFalse(permissions.has(new class_2168(server, player, 1), "pokeislesranked.admin", true));
        assertTrue(permissions.has(new class_2168(server, player, 0), "pokeislesranked.stats", false));
    }

    @Test
    void battleCamPayloadsSurviveTheirCodecsAndTheClientStateKeepsParticipantMarks() {
        UUID battle = UUID.randomUUID(), other = UUID.randomUUID();
        class_9129 buf = new class_9129();
        RankedBattleCamPayload.CODEC.encode(buf, new RankedBattleCamPayload(battle, true));
        RankedBattleCamParticipantPayload.CODEC.encode(buf, new RankedBattleCamParticipantPayload(other, false));
        // Both payloads share one buffer and decode in order, so each codec reads back exactly the
        // bytes it wrote.
        assertEquals(new RankedBattleCamPayload(battle, true), RankedBattleCamPayload.CODEC.decode(buf));
        assertEquals(new RankedBattleCamParticipantPayload(other, false), RankedBattleCamParticipantPayload.CODEC.decode(buf));

        RankedBattleCamClientState.clear();
        RankedBattleCamClientState.mark(battle, true, true);
        // A later mark with participant false does not clear an earlier participant mark.
        RankedBattleCamClientState.mark(battle, true, false);
        RankedBattleCamClientState.mark(other, true, false);
        assertTrue(RankedBattleCamClientState.isParticipantBattle(battle));
        assertFalse(RankedBattleCamClientState.isParticipantBattle(other));
        // Marking a battle as not ranked clears both flags.
        RankedBattleCamClientState.mark(battle, false, false);
        assertFalse(RankedBattleCamClientState.isRankedBattle(battle) || RankedBattleCamClientState.isParticipantBattle(battle));
        RankedBattleCamClientState.clear();
        assertFalse(RankedBattleCamClientState.isRankedBattle(other));
    }

    private static class_3222 player(MinecraftServer server, String name) {
        // The uuid here hashes the bare name. ServerTestBase.uuid instead hashes "OfflinePlayer:"
        // plus the name.
        class_3222 player = new class_3222(server, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        server.method_3760().add(player);
        return player;
    }
}
