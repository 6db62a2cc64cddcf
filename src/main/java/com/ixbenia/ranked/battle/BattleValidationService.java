/*
 * Decides whether one player may enter a ranked battle. validate runs its checks in a fixed order
 * and returns the first failure as a ValidationResult: the two player-state checks, an existing
 * battle in either the ranked ActiveBattleManager or Cobblemon's BattleRegistry, a party of
 * exactly six, per-Pokemon duplicate-species and legendary or banned-label checks, and finally
 * whether any member has health left. The config is read once per call, so a changed config
 * applies from the next validation on.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.feature.FlagSpeciesFeature;
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeature;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ixbenia.ranked.config.RankedConfig;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_3222;

public final class BattleValidationService {

    /**
     * Read through the supplier on each validate call rather than held as a fixed value.
     */
    private final Supplier<RankedConfig> config;
    private final ActiveBattleManager activeBattles;

    public BattleValidationService(Supplier<RankedConfig> config, ActiveBattleManager activeBattles) {
        this.config = config;
        this.activeBattles = activeBattles;
    }

    public ValidationResult validate(class_3222 player) {
        if (player.method_7337() || player.method_7325()) {
            return ValidationResult.invalid("players in creative or spectator mode cannot enter ranked battles.");
        }
        // Both registries are checked, so a player already in a non-ranked Cobblemon battle is
        // refused too.
        if (activeBattles.isActive(player.method_5667()) || BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return ValidationResult.invalid(player.method_5477().getString() + " is already in a battle.");
        }

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // The party must hold exactly 6; the loop below still skips null slots.
        if (party.occupied() != 6) {
            return ValidationResult.invalid("both players need a full team of 6 Pokemon.");
        }

        RankedConfig current = config.get();
        Set<String> species = new HashSet<>();
        Set<String> banned = new HashSet<>();
        // Config labels are normalized the same way as Pokemon labels, so matching ignores case
        // and treats hyphens and spaces as underscores, e.g. "Paradox-Past" and "paradox past"
        // both become "paradox_past".
        current.bannedLabels.forEach(label -> banned.add(normalize(label)));
        boolean hasUsablePokemon = false;

        for (Pokemon pokemon : party) {
            if (pokemon == null) {
                continue;
            }
            // A fainted member does not fail the team; only a team in which every member has zero
            // health is refused, after the loop.
            hasUsablePokemon |= pokemon.getCurrentHealth() > 0;
            String speciesId = pokemon.getSpecies().getResourceIdentifier().toString();
            // species.add returns false on a second occurrence, so the first duplicate ends
            // validation; species are compared by resource identifier, so different forms of one
            // species still count as duplicates.
            if (!current.allowDuplicateSpecies && !species.add(speciesId)) {
                return ValidationResult.invalid("your team contains duplicate Pokemon species.");
            }
            if (!current.allowLegendaries && hasBannedLegendaryData(pokemon, banned)) {
                return ValidationResult.invalid("legendary, mythical, Ultra Beast, and banned fusion Pokemon are not allowed.");
            }
        }
        if (!hasUsablePokemon) {
            return ValidationResult.invalid("your team has no Pokemon able to battle.");
        }
        return ValidationResult.ok();
    }

    /**
     * True if the Pokemon is legendary, mythical or an Ultra Beast, or if any normalized label or
     * aspect of its species, its form, itself, its forced aspects or an enabled flag feature is in
     * the banned set.
     */
    private static boolean hasBannedLegendaryData(Pokemon pokemon, Set<String> banned) {
        if (pokemon.isLegendary() || pokemon.isMythical() || pokemon.isUltraBeast()) {
            return true;
        }
        if (containsBanned(pokemon.getSpecies().getLabels(), banned)) {
            return true;
        }
        // Form labels and form aspects are read only when a form exists; by operator precedence
        // the Pokemon's own aspects and forced aspects are checked even when the form is null.
        if (pokemon.getForm() != null && (containsBanned(pokemon.getForm().getLabels(), banned)
                || containsBanned(pokemon.getForm().getAspects(), banned))
                || containsBanned(pokemon.getAspects(), banned)
                || containsBanned(pokemon.getForcedAspects(), banned)) {
            return true;
        }
        return pokemon.getFeatures() != null && pokemon.getFeatures().stream()
                .anyMatch(feature -> isActiveBannedFeature(feature, banned));
    }

    /**
     * Only flag features that are enabled count; a disabled flag with a banned name is ignored.
     */
    private static boolean isActiveBannedFeature(SpeciesFeature feature, Set<String> banned) {
        return feature instanceof FlagSpeciesFeature flag && flag.getEnabled()
                && banned.contains(normalize(flag.getName()));
    }

    private static boolean containsBanned(Collection<String> values, Set<String> banned) {
        if (values == null) {
            return false;
        }
        return values.stream().map(BattleValidationService::normalize).anyMatch(banned::contains);
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the server's default locale; null yields an
     * empty string instead of throwing.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * Pass or fail outcome; a failure message is a sentence fragment that callers prefix with the
     * player's name, and ok() carries an empty message.
     */
    public record ValidationResult(boolean valid, String message) {
        public static ValidationResult ok() {
            return new ValidationResult(true, "");
        }

        public static ValidationResult invalid(String message) {
            return new ValidationResult(false, message);
        }
    }
}
