package com.cobblemon.mod.common.battles;

/**
 * Stand-in for Cobblemon's BattleStartError: why a battle could not start, as its text.
 */
public record BattleStartError(String reason) {
    @Override
    public String toString() {
        return reason;
    }
}
