package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.UUID;

/**
 * Stand-in for Cobblemon's BattleActor: one side of a battle, a player here.
 */
public final class BattleActor {
    private final UUID uuid;

    public BattleActor(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
