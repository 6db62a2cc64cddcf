/*
 * Mutable holder for one rank tier: a name, a rating band from min to max, a display color and an
 * optional win reward. The shorter constructors pass null for whatever they omit.
 */
package com.ixbenia.ranked.config;

public final class RankDefinition {
    public String name;
    public int min;
    public int max;
    public String color;
    /**
     * Boxed so a missing reward stays null. RankedConfig.sanitize then fills it from the default
     * rank of the same name, or with 0.
     */
    public Integer winReward;

    public RankDefinition() {
    }

    public RankDefinition(String name, int min, int max) {
        this(name, min, max, null);
    }

    public RankDefinition(String name, int min, int max, String color) {
        this(name, min, max, color, null);
    }

    public RankDefinition(String name, int min, int max, String color, Integer winReward) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.color = color;
        this.winReward = winReward;
    }
}
