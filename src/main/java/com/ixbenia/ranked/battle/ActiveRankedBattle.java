/*
 * Holds one ranked battle's fixed identity (match id, players, format, Cobblemon battle) and the
 * mutable disconnect and result state that ActiveBattleManager reads and writes.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.UUID;

public final class ActiveRankedBattle {
    public final UUID matchId = UUID.randomUUID();
    public final UUID battleId;
    public final UUID playerA, playerB;
    public final RankedFormat format;
    public final long startedAt = System.currentTimeMillis();
    public final PokemonBattle battle;

    public UUID disconnectedPlayer;
    /**
     * Zero means no deadline is running.
     */
    public long disconnectDeadline;
    public UUID pendingWinner;
    public UUID pendingLoser;
    public int lastKnownTurns;

    public ActiveRankedBattle(UUID battleId, UUID playerA, UUID playerB, RankedFormat format, PokemonBattle battle) {
        this.battleId = battleId;
        this.playerA = playerA;
        this.playerB = playerB;
        this.format = format;
        this.battle = battle;
    }

    public boolean contains(UUID id) { return playerA.equals(id) || playerB.equals(id); }
    /**
     * Returns playerA for any id that is not playerA, even one outside the pair.
     */
    public UUID opponent(UUID id) { return playerA.equals(id) ? playerB : playerA; }
}
