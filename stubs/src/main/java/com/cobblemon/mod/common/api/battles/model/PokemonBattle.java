package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Cobblemon's PokemonBattle. No battle is simulated: the host says when turns pass
 * and how the battle ends, and the ending fires Cobblemon's event.
 */
public final class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> actors;
    private int turn;
    private boolean ended;

    public PokemonBattle(List<BattleActor> actors) {
        this.actors = actors;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<BattleActor> getActors() {
        return actors;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public boolean getEnded() {
        return ended;
    }

    /** The battle ends with that player the winner. */
    public void win(UUID winner) {
        BattleActor actor = actor(winner);
        end();
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, List.of(actor)));
    }

    /** That player flees, which ends the battle. */
    public void flee(UUID player) {
        BattleActor actor = actor(player);
        end();
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(this, actor));
    }

    private void end() {
        ended = true;
        BattleRegistry.closeBattle(this);
    }

    private BattleActor actor(UUID player) {
        return actors.stream().filter(actor -> actor.getUuid().equals(player)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("not in battle " + battleId));
    }
}
