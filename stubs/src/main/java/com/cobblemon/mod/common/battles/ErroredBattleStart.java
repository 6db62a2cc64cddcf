package com.cobblemon.mod.common.battles;

import java.util.Set;

/**
 * Stand-in for Cobblemon's ErroredBattleStart.
 */
public record ErroredBattleStart(Set<BattleStartError> getErrors) implements BattleStartResult {
}
