/*
 * Holds the ranked-mode settings as public fields that RankedConfigManager maps to and from
 * config.json. defaults() builds the stock ladder of seven ranks and the default banned labels.
 * sanitize() first migrates a config older than the current version. It then raises each number to
 * its floor and replaces a missing banned list, or a missing or empty rank list. Finally it fills
 * rank colors and rewards from the default ladder by matching names, and sorts the ranks by min.
 * The private helpers all work on the shared ranks and bannedLabels fields.
 */
package com.ixbenia.ranked.config;

import java.util.ArrayList;
import java.util.List;

public final class RankedConfig {
    /**
     * A config whose configVersion is below this is migrated once, then stamped with this value. A
     * file without the field loads as 0, so it is migrated too.
     */
    private static final int CURRENT_CONFIG_VERSION = 6;
    /**
     * Copied into bannedLabels by defaults() and merged into older configs by
     * addMissingDefaultBannedLabels. List.of is immutable, so it is always copied or only read.
     */
    private static final List<String> DEFAULT_BANNED_LABELS = List.of(
            "legendary",
            "mythical",
            "ultra_beast",
            "arcevoir",
            "armaraeon_a",
            "armaraeon_b",
            "armartina",
            "darkzor",
            "eternevoir",
            "eternevoiramax",
            "giraruledge",
            "miraiceus",
            "rayevoir",
            "reshievoir"
    );

    /**
     * Left at 0 by the no-arg constructor. Only defaults() and migrateLegacyDefaults set it to the
     * current version.
     */
    public int configVersion;
    public int startingRating = 0;
    public int kFactor = 32;
    public int minimumRating = 0;
    public int challengeExpireSeconds = 60;
    public int disconnectGraceSeconds = 60;
    public int sameOpponentDailyLimit = 3;
    public int minimumTurnsForRating = 6;
    public int minimumTurnsForForfeitRating = 3;
    public int flatLevel = 50;
    public boolean softResetEnabled = true;
    public int softResetDays = 30;
    /**
     * Fraction of each rating removed per elapsed soft-reset period. At 0.20 each period keeps
     * 80%, so two periods leave 0.8 × 0.8 = 64%.
     */
    public double softResetReduction = 0.20;
    public boolean announceRankUps = true;
    public boolean allowLegendaries = false;
    public boolean allowDuplicateSpecies = false;
    public List<String> bannedLabels = new ArrayList<>();
    public List<RankDefinition> ranks = new ArrayList<>();

    /**
     * Builds a fresh instance with fresh RankDefinition objects on each call, so sanitize and its
     * helpers can copy these lists without sharing entries with another config.
     */
    public static RankedConfig defaults() {
        RankedConfig config = new RankedConfig();
        config.configVersion = CURRENT_CONFIG_VERSION;
        config.bannedLabels.addAll(DEFAULT_BANNED_LABELS);
        // Seven bands of 200 points from 0 upward, with the last one open-ended at
        // Integer.MAX_VALUE. Win rewards rise by 1000 per rank.
        config.ranks.add(new RankDefinition("Copper", 0, 199, "#B87333", 1000));
        config.ranks.add(new RankDefinition("Silver", 200, 399, "#C0C0C0", 2000));
        config.ranks.add(new RankDefinition("Gold", 400, 599, "#FFD700", 3000));
        config.ranks.add(new RankDefinition("Platinum", 600, 799, "#7FFFD4", 4000));
        config.ranks.add(new RankDefinition("Diamond", 800, 999, "#55AAFF", 5000));
        config.ranks.add(new RankDefinition("Crimson", 1000, 1199, "#AA00AA", 6000));
        config.ranks.add(new RankDefinition("Iridescent", 1200, Integer.MAX_VALUE, "#FF5555", 7000));
        return config;
    }

    public void sanitize() {
        // Migration runs first because the legacy ladder check compares the ranks exactly as
        // loaded: same size, same order, nulls included. Removing nulls or sorting first could
        // hide a match.
        migrateLegacyDefaults();
        // Each numeric setting is only raised to a floor, with no upper limit. For example, a
        // kFactor of 0 or -5 becomes 1, and a challengeExpireSeconds of 2 becomes 5.
        startingRating = Math.max(0, startingRating);
        kFactor = Math.max(1, kFactor);
        minimumRating = Math.max(0, minimumRating);
        challengeExpireSeconds = Math.max(5, challengeExpireSeconds);
        disconnectGraceSeconds = Math.max(5, disconnectGraceSeconds);
        sameOpponentDailyLimit = Math.max(1, sameOpponentDailyLimit);
        minimumTurnsForRating = Math.max(1, minimumTurnsForRating);
        minimumTurnsForForfeitRating = Math.max(1, minimumTurnsForForfeitRating);
        flatLevel = Math.max(1, flatLevel);
        softResetDays = Math.max(1, softResetDays);
        // Clamped into 0.0..1.0, so 1.5 becomes 1.0 and -0.1 becomes 0.0.
        softResetReduction = Math.max(0.0, Math.min(1.0, softResetReduction));
        // Only null is replaced with the full default labels. An explicitly empty list is kept as
        // it is for a config already at the current version.
        if (bannedLabels == null) {
            bannedLabels = new ArrayList<>(defaults().bannedLabels);
        }
        // Null entries are dropped. An empty list is treated the same as null and replaced with the
        // default ladder.
        if (ranks != null) {
            ranks.removeIf(rank -> rank == null);
        }
        if (ranks == null || ranks.isEmpty()) {
            ranks = new ArrayList<>(defaults().ranks);
        }
        // Both helpers read every entry's fields, so they must run after null entries are removed
        // and an empty list is replaced.
        addMissingRankColors();
        addMissingWinRewards();
        // Sorting last means callers see ranks lowest band first. Ties on min keep their loaded
        // order, since List.sort is stable.
        ranks.sort((left, right) -> Integer.compare(left.min, right.min));
    }

    /**
     * Only an exact copy of the old eight-rank ladder is replaced wholesale. Any other ladder
     * keeps its bands and only has two names changed.
     */
    private void migrateLegacyDefaults() {
        if (configVersion >= CURRENT_CONFIG_VERSION) {
            return;
        }

        if (hasLegacyDefaultRanks()) {
            ranks = new ArrayList<>(defaults().ranks);
            // A startingRating of exactly 1000 is moved to 0 only together with the ladder swap.
            // Other starting values are left alone.
            if (startingRating == 1000) {
                startingRating = 0;
            }
        } else {
            renameRank("Master", "Crimson");
            renameRank("Champion", "Iridescent");
        }

        // Runs whichever branch was taken, adding only the default labels not already present.
        addMissingDefaultBannedLabels();
        // Stamping the version makes the migration run once, as the manager saves the sanitized
        // config straight after.
        configVersion = CURRENT_CONFIG_VERSION;
    }

    private void addMissingDefaultBannedLabels() {
        if (bannedLabels == null) {
            bannedLabels = new ArrayList<>(DEFAULT_BANNED_LABELS);
            return;
        }
        // Compared ignoring case, so an existing "Legendary" blocks adding "legendary". Null
        // entries already in the list are skipped, not removed.
        for (String label : DEFAULT_BANNED_LABELS) {
            boolean alreadyPresent = bannedLabels.stream()
                    .anyMatch(existing -> existing != null && existing.equalsIgnoreCase(label));
            if (!alreadyPresent) {
                bannedLabels.add(label);
            }
        }
    }

    /**
     * Compared index by index: all eight names (ignoring case), mins and maxes must match in this
     * exact order, or the ladder counts as custom.
     */
    private boolean hasLegacyDefaultRanks() {
        String[] names = {"Iron", "Bronze", "Silver", "Gold", "Platinum", "Diamond", "Master", "Champion"};
        int[] minimums = {0, 1000, 1200, 1400, 1600, 1800, 2000, 2200};
        int[] maximums = {999, 1199, 1399, 1599, 1799, 1999, 2199, Integer.MAX_VALUE};
        if (ranks == null || ranks.size() != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            RankDefinition rank = ranks.get(i);
            if (rank == null
                    || !names[i].equalsIgnoreCase(rank.name)
                    || rank.min != minimums[i]
                    || rank.max != maximums[i]) {
                return false;
            }
        }
        return true;
    }

    private void renameRank(String oldName, String newName) {
        if (ranks == null) {
            return;
        }
        // Every entry with the old name, ignoring case, is renamed. For example, "master" becomes
        // "Crimson", and its min and max stay unchanged.
        ranks.stream()
                .filter(rank -> rank != null && oldName.equalsIgnoreCase(rank.name))
                .forEach(rank -> rank.name = newName);
    }

    /**
     * A null or blank color is taken from the default rank with the same name, ignoring case, else
     * white. For example, a custom "Gold" without a color gets #FFD700, while "Ruby" gets #FFFFFF.
     */
    private void addMissingRankColors() {
        List<RankDefinition> defaultRanks = defaults().ranks;
        for (RankDefinition rank : ranks) {
            if (rank.color != null && !rank.color.isBlank()) {
                continue;
            }
            rank.color = defaultRanks.stream()
                    .filter(candidate -> candidate.name.equalsIgnoreCase(rank.name))
                    .map(candidate -> candidate.color)
                    .findFirst()
                    .orElse("#FFFFFF");
        }
    }

    /**
     * A negative reward is raised to 0. A missing one is looked up by name like the colors, with 0
     * for names not in the default ladder. For example, "Diamond" gets 5000.
     */
    private void addMissingWinRewards() {
        List<RankDefinition> defaultRanks = defaults().ranks;
        for (RankDefinition rank : ranks) {
            if (rank.winReward != null) {
                rank.winReward = Math.max(0, rank.winReward);
                continue;
            }
            rank.winReward = defaultRanks.stream()
                    .filter(candidate -> candidate.name.equalsIgnoreCase(rank.name))
                    .map(candidate -> candidate.winReward)
                    .findFirst()
                    .orElse(0);
        }
    }
}
