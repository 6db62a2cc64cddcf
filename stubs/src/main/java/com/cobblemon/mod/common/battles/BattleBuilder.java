package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Stand-in for Cobblemon's BattleBuilder: starts a player-versus-player battle and registers it,
 * shown as "[cobblemon] battle ID started: ...". A player already in a battle, or a lead that is
 * not an able Pokemon of that player's party, stops the start.
 */
public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    /**
     * Cobblemon's pvp1v1 also takes options to clone the parties and heal them first; this stub
     * has neither.
     */
    public BattleStartResult pvp1v1(class_3222 playerA, class_3222 playerB, UUID leadA, UUID leadB, BattleFormat format) {
        Set<BattleStartError> errors = new LinkedHashSet<>();
        check(playerA, leadA, errors);
        check(playerB, leadB, errors);
        if (!errors.isEmpty()) {
            return new ErroredBattleStart(errors);
        }
        PokemonBattle battle = new PokemonBattle(List.of(new BattleActor(playerA.method_5667()), new BattleActor(playerB.method_5667())));
        BattleRegistry.startBattle(battle);
        playerA.server().print("[cobblemon] battle " + battle.getBattleId() + " started: "
                + name(playerA) + " vs " + name(playerB) + ", " + format.getBattleType()
                + ", level " + format.getAdjustLevel() + ", rules " + format.getRuleSet());
        return new SuccessfulBattleStart(battle);
    }

    private static void check(class_3222 player, UUID lead, Set<BattleStartError> errors) {
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            errors.add(new BattleStartError(name(player) + " is already in a battle."));
        }
        boolean leadAble = false;
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            leadAble |= pokemon != null && pokemon.getUuid().equals(lead) && pokemon.getCurrentHealth() > 0;
        }
        if (!leadAble) {
            errors.add(new BattleStartError(name(player) + "'s lead Pokemon cannot battle."));
        }
    }

    private static String name(class_3222 player) {
        return player.method_5477().getString();
    }
}
