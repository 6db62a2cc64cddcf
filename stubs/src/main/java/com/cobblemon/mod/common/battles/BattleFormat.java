package com.cobblemon.mod.common.battles;

import java.util.Set;

/**
 * Stand-in for Cobblemon's BattleFormat: the battle type, rules, generation and the level every
 * Pokemon is set to (-1 keeps their own levels), with the two presets this mod builds on.
 */
public final class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String mod;
    private final String battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, String battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public String getMod() {
        return mod;
    }

    public String getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    public static final class Companion {
        public BattleFormat getGEN_9_SINGLES() {
            return new BattleFormat("cobblemon", "singles", Set.of(), 9, -1);
        }

        public BattleFormat getGEN_9_DOUBLES() {
            return new BattleFormat("cobblemon", "doubles", Set.of(), 9, -1);
        }
    }
}
