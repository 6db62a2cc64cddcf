package com.cobblemon.mod.common.battles;

/**
 * Stand-in for Cobblemon's BattleStartResult: a battle started, or the errors that stopped it.
 */
public sealed interface BattleStartResult permits SuccessfulBattleStart, ErroredBattleStart {
}
