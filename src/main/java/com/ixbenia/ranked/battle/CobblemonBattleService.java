/*
 * Starts a ranked battle between two players. start validates both players in order, picks each
 * player's first party member with health as the lead, asks Cobblemon's BattleBuilder for a 1v1
 * PvP battle using the format from BattleRuleService, and on success registers an
 * ActiveRankedBattle so later validations see both players as busy. Each outcome is returned as a
 * StartResult rather than thrown.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_3222;

public final class CobblemonBattleService {

    private final BattleValidationService validation;
    private final BattleRuleService battleRules;
    private final ActiveBattleManager activeBattles;

    public CobblemonBattleService(
            BattleValidationService validation,
            BattleRuleService battleRules,
            ActiveBattleManager activeBattles) {
        this.validation = validation;
        this.battleRules = battleRules;
        this.activeBattles = activeBattles;
    }

    public StartResult start(class_3222 first, class_3222 second, RankedFormat format) {
        // The first player is checked first, so when both fail only the first player's message is
        // reported, e.g. "PlayerA: both players need a full team of 6 Pokemon."
        BattleValidationService.ValidationResult firstResult = validation.validate(first);
        if (!firstResult.valid()) {
            return StartResult.failure(first.method_5477().getString() + ": " + firstResult.message());
        }
        BattleValidationService.ValidationResult secondResult = validation.validate(second);
        if (!secondResult.valid()) {
            return StartResult.failure(second.method_5477().getString() + ": " + secondResult.message());
        }

        PlayerPartyStore firstParty = Cobblemon.INSTANCE.getStorage().getParty(first);
        PlayerPartyStore secondParty = Cobblemon.INSTANCE.getStorage().getParty(second);
        UUID firstLead = firstUsable(firstParty);
        UUID secondLead = firstUsable(secondParty);
        // Validation already required a member with health above zero; this returns a failure
        // instead of passing a null lead to the builder.
        if (firstLead == null || secondLead == null) {
            return StartResult.failure("both players need at least one Pokemon able to battle.");
        }

        BattleStartResult result = BattleBuilder.INSTANCE.pvp1v1(
                first,
                second,
                firstLead,
                secondLead,
                battleRules.createFormat(format));
        // Registration happens only after Cobblemon confirms the start, so a rejected start leaves
        // no ranked entry behind.
        if (result instanceof SuccessfulBattleStart successful) {
            ActiveRankedBattle active = new ActiveRankedBattle(
                    successful.getBattle().getBattleId(),
                    first.method_5667(),
                    second.method_5667(),
                    format,
                    successful.getBattle());
            activeBattles.register(active);
            return StartResult.ok();
        }
        if (result instanceof ErroredBattleStart errored) {
            // Only the first reported error is shown; an empty error list falls back to the
            // generic message.
            String details = errored.getErrors().iterator().hasNext()
                    ? errored.getErrors().iterator().next().toString()
                    : "Cobblemon rejected the battle start.";
            return StartResult.failure(details);
        }
        // Reached for any other BattleStartResult type.
        return StartResult.failure("Cobblemon rejected the battle start.");
    }

    /**
     * Returns the UUID of the first non-null member, in party iteration order, with health above
     * zero, or null if none has any.
     */
    private static UUID firstUsable(PlayerPartyStore party) {
        for (Pokemon pokemon : party) {
            if (pokemon != null && pokemon.getCurrentHealth() > 0) {
                return pokemon.getUuid();
            }
        }
        return null;
    }

    public record StartResult(boolean success, String message) {
        public static StartResult ok() {
            return new StartResult(true, "");
        }

        public static StartResult failure(String message) {
            return new StartResult(false, message);
        }
    }
}
