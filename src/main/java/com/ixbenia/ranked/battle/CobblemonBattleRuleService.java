/*
 * Builds the Cobblemon BattleFormat for a ranked match by taking the generation 9 singles or
 * doubles base format, copying its rule set, adding the sleep clause for singles only, and
 * replacing the level with the configured flatLevel.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.ixbenia.ranked.config.RankedConfig;

import java.util.HashSet;
import java.util.function.Supplier;

public final class CobblemonBattleRuleService implements BattleRuleService {

    public static final String SLEEP_CLAUSE_MOD = "Sleep Clause Mod";

    private final Supplier<RankedConfig> config;

    public CobblemonBattleRuleService(Supplier<RankedConfig> config) {
        this.config = config;
    }

    @Override
    public BattleFormat createFormat(RankedFormat format) {
        // Any format other than DOUBLES uses the singles base.
        BattleFormat base = format == RankedFormat.DOUBLES
                ? BattleFormat.Companion.getGEN_9_DOUBLES()
                : BattleFormat.Companion.getGEN_9_SINGLES();
        // A new set, so adding a rule leaves the base format's own rule set untouched.
        HashSet<String> rules = new HashSet<>(base.getRuleSet());
        if (format == RankedFormat.SINGLES) {
            // Ranked singles enforce the sleep clause on top of the base rules.
            rules.add(SLEEP_CLAUSE_MOD);
        }
        return new BattleFormat(base.getMod(), base.getBattleType(), rules, base.getGen(), config.get().flatLevel);
    }
}
