package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/**
 * Stand-in for Cobblemon's events, the two battle endings this mod follows.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();

    private CobblemonEvents() {
    }
}
