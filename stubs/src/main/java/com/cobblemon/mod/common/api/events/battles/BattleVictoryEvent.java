package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

/**
 * Stand-in for Cobblemon's BattleVictoryEvent: a battle ended, and who won it.
 */
public final class BattleVictoryEvent {
    private final PokemonBattle battle;
    private final List<BattleActor> winners;

    /**
     * Cobblemon's event also carries the losers, which this stub leaves out.
     */
    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners) {
        this.battle = battle;
        this.winners = winners;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public List<BattleActor> getWinners() {
        return winners;
    }
}
