package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/**
 * Stand-in for Cobblemon's SuccessfulBattleStart.
 */
public record SuccessfulBattleStart(PokemonBattle getBattle) implements BattleStartResult {
}
