package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

/**
 * Stand-in for Cobblemon's BattleFledEvent: a player fled a battle.
 */
public final class BattleFledEvent {
    private final PokemonBattle battle;
    /**
     * Cobblemon types this as PlayerBattleActor; the stub takes any BattleActor.
     */
    private final BattleActor player;

    public BattleFledEvent(PokemonBattle battle, BattleActor player) {
        this.battle = battle;
        this.player = player;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public BattleActor getPlayer() {
        return player;
    }
}
