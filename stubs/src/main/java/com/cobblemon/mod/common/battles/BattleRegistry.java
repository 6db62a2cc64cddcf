package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Stand-in for Cobblemon's BattleRegistry: the battles running now.
 */
public final class BattleRegistry {
    private static final List<PokemonBattle> BATTLES = new ArrayList<>();

    private BattleRegistry() {
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID player) {
        return BATTLES.stream()
                .filter(battle -> battle.getActors().stream().anyMatch(actor -> actor.getUuid().equals(player)))
                .findFirst()
                .orElse(null);
    }

    public static void startBattle(PokemonBattle battle) {
        BATTLES.add(battle);
    }

    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle);
    }

    /** A new server starts with no battles left from an earlier one in the same process. */
    public static void clear() {
        BATTLES.clear();
    }
}
