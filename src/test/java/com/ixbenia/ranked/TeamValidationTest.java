/*
 * Drives a ranked challenge to Carol once for each team rule and reads back the reason her accept
 * is refused, then checks that a switched-off banned feature, and a config allowing legendaries,
 * let a battle start. Each refusal case sets one fault, asserts its message, then undoes it (mode,
 * battle or party) before the next, so each later case meets only its own fault. A started battle
 * is recognised by any output line beginning with [cobblemon].
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.feature.FlagSpeciesFeature;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Each refusal of a team at /ranked accept, through the stand-in server. */
class TeamValidationTest extends ServerTestBase {
    /**
     * One message covers every banned kind, so the legendary label, form aspect, forced aspect and
     * enabled flag feature cases all expect this same text.
     */
    private static final String BANNED = "legendary, mythical, Ultra Beast, and banned fusion Pokemon are not allowed.";

    @Test
    void eachTeamRuleRefusesTheBattleWithItsReason() throws Exception {
        twoPlayers();
        run("join Carol", "party Carol " + TEAM_B);
        run("mode Carol spectator");
        assertEquals("Carol: players in creative or spectator mode cannot enter ranked battles.", refusal());
        // Carol is still in spectator mode here, yet the reason names Alice, so this also pins the
        // challenger's mode as reported ahead of the accepter's.
        run("mode Alice creative");
        assertEquals("Alice: players in creative or spectator mode cannot enter ranked battles.", refusal());
        run("mode Alice survival", "mode Carol survival");

        // A battle outside ranked, put straight into the registry; it must be closed afterwards or
        // every later case would still get the already-in-a-battle reason.
        PokemonBattle wild = new PokemonBattle(List.of(new BattleActor(uuid("Carol"))));
        BattleRegistry.startBattle(wild);
        assertEquals("Carol: Carol is already in a battle.", refusal());
        BattleRegistry.closeBattle(wild);

        run("party Carol snorlax gengar onix machop abra");
        assertEquals("Carol: both players need a full team of 6 Pokemon.", refusal());
        // The second snorlax also carries legendary, yet the duplicate reason is expected, so
        // duplicates are reported before bans.
        run("party Carol snorlax gengar onix machop abra snorlax+legendary");
        assertEquals("Carol: your team contains duplicate Pokemon species.", refusal());
        run("party Carol snorlax gengar onix machop abra mewtwo+legendary");
        assertEquals("Carol: " + BANNED, refusal());
        run("party Carol " + TEAM_B);
        // Each of these three cases restarts from TEAM_B and marks only the first Pokemon, so the
        // ban can come only from that one mark.
        firstOfCarol().getForm().getAspects().add("Eternevoir");
        assertEquals("Carol: " + BANNED, refusal());
        run("party Carol " + TEAM_B);
        firstOfCarol().getForcedAspects().add("Ultra Beast");
        assertEquals("Carol: " + BANNED, refusal());
        run("party Carol " + TEAM_B);
        firstOfCarol().getFeatures().add(new FlagSpeciesFeature("darkzor", true));
        assertEquals("Carol: " + BANNED, refusal());
        run("party Carol snorlax@0 gengar@0 onix@0 machop@0 abra@0 geodude@0");
        assertEquals("Carol: your team has no Pokemon able to battle.", refusal());
    }

    @Test
    void aSwitchedOffBannedFeatureOrAllowedLegendariesLetTheTeamIn() throws Exception {
        twoPlayers();
        run("party Bob " + TEAM_B);
        // Same feature name as in the refusal case, but switched off, so the team must be let in.
        Cobblemon.INSTANCE.getStorage().getParty(uuid("Bob")).iterator().next().getFeatures().add(new FlagSpeciesFeature("darkzor", false));
        assertTrue(run("Alice: ranked challenge Bob singles", "Bob: ranked accept").stream().anyMatch(line -> line.startsWith("[cobblemon]")));
        run("win Bob");
        write("config.json", "{\"allowLegendaries\": true}");
        // The config is written before the reload, so mewtwo+legendary, refused in the first test,
        // now starts a battle.
        run("party Bob snorlax gengar onix machop abra mewtwo+legendary", "console: ranked reload");
        assertTrue(run("Alice: ranked challenge Bob singles", "Bob: ranked accept").stream().anyMatch(line -> line.startsWith("[cobblemon]")));
    }

    private static Pokemon firstOfCarol() {
        return Cobblemon.INSTANCE.getStorage().getParty(uuid("Carol")).iterator().next();
    }

    /** The reason Carol is given when she accepts Alice's challenge. */
    private String refusal() {
        String prefix = "[Carol] [The Poke Isles] Ranked battle cancelled: ";
        // orElseThrow fails the test with NoSuchElementException when no line has the prefix, such
        // as when the battle starts instead.
        return run("Alice: ranked challenge Carol singles", "Carol: ranked accept").stream()
                .filter(line -> line.startsWith(prefix)).findFirst().orElseThrow().substring(prefix.length());
    }
}
