package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.UUID;

/**
 * Stand-in for Cobblemon's BattleActor: one side of a battle, a player here.
 */
public final class BattleActor {
    private final UUID uuid;
    private final String name;

    public BattleActor(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
