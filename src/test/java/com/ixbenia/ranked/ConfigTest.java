/*
 * Writes a config.json into a temporary folder, loads it through RankedConfigManager and checks
 * migration, clamping and defaults. A file with an older or missing configVersion is migrated. A
 * file already at version 6 keeps its ladder but still has out-of-range values clamped and missing
 * ranks or labels filled in. Loading also rewrites the file, which the first test reads back.
 */
package com.ixbenia.ranked;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixbenia.ranked.config.RankDefinition;
import com.ixbenia.ranked.config.RankedConfig;
import com.ixbenia.ranked.config.RankedConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/** Loading config.json: migration of older files, clamps and filled-in rank data. */
class ConfigTest {
    @TempDir
    Path dir;

    /**
     * Each call builds a new manager over the same folder, so a second load sees what the first
     * one wrote.
     */
    private RankedConfig load(String json) throws Exception {
        Files.writeString(dir.resolve("config.json"), json);
        return new RankedConfigManager(dir, LoggerFactory.getLogger("test")).load();
    }

    @Test
    void theLegacyDefaultLadderIsReplacedAndNewBannedLabelsAreMergedIn() throws Exception {
        // A legacy 1000-based ladder is swapped for the seven default ranks, and its starting
        // rating of 1000 becomes 0.
        RankedConfig config = load("""
                {"startingRating": 1000, "bannedLabels": ["Legendary", "my_fusion"], "ranks": [
                {"name": "Iron", "min": 0, "max": 999}, {"name": "Bronze", "min": 1000, "max": 1199},
                {"name": "Silver", "min": 1200, "max": 1399}, {"name": "Gold", "min": 1400, "max": 1599},
                {"name": "Platinum", "min": 1600, "max": 1799}, {"name": "Diamond", "min": 1800, "max": 1999},
                {"name": "Master", "min": 2000, "max": 2199}, {"name": "champion", "min": 2200, "max": 2147483647}]}""");
        assertEquals(6, config.configVersion);
        assertEquals(0, config.startingRating);
        assertEquals(List.of("Copper", "Silver", "Gold", "Platinum", "Diamond", "Crimson", "Iridescent"),
                config.ranks.stream().map(rank -> rank.name).toList());
        assertEquals(List.of("Legendary", "my_fusion", "mythical"), config.bannedLabels.subList(0, 3));
        // The 15 labels are the 14 defaults plus my_fusion, so Legendary was treated as one
        // already present. The user's labels keep their place at the front.
        assertEquals(15, config.bannedLabels.size());
        // Reloading the rewritten file keeps version 6, so migration does not run twice.
        assertEquals(config.configVersion, load(Files.readString(dir.resolve("config.json"))).configVersion);
    }

    @Test
    void aCustomLadderKeepsItsBandsWithRenamedRanksSortedAndFilledIn() throws Exception {
        // A version-5 custom ladder keeps its starting rating and bands. Its ranks are sorted by
        // min, and "master" is renamed Crimson.
        RankedConfig config = load("""
                {"configVersion": 5, "startingRating": 1000, "ranks": [{"name": "master", "min": 500, "max": 999},
                {"name": "Gold", "min": 0, "max": 499, "winReward": -5}, {"name": "Elite", "min": 1000, "max": 2000, "color": " "}]}""");
        assertEquals(1000, config.startingRating);
        assertEquals(List.of("Gold", "Crimson", "Elite"), config.ranks.stream().map(rank -> rank.name).toList());
        assertEquals(List.of("#FFD700", "#AA00AA", "#FFFFFF"), config.ranks.stream().map(rank -> rank.color).toList());
        // Gold's winReward of -5 is raised to 0. The renamed Crimson takes 6000, and the unknown
        // Elite gets 0.
        assertEquals(List.of(0, 6000, 0), config.ranks.stream().map(rank -> rank.winReward).toList());
        assertEquals(500, config.ranks.get(1).min);
    }

    @Test
    void aCurrentFileIsNotMigratedButItsValuesAreClamped() throws Exception {
        // At version 6 nothing is migrated, but the values are clamped: kFactor 0 becomes 1,
        // expiry 1 becomes 5, minimumRating -3 becomes 0 and reduction 1.5 becomes 1.0. A null
        // label list becomes the 14 defaults.
        RankedConfig config = load("""
                {"configVersion": 6, "kFactor": 0, "challengeExpireSeconds": 1, "minimumRating": -3, "softResetReduction": 1.5,
                "bannedLabels": null, "ranks": [{"name": "Master", "min": 0, "max": 10}]}""");
        assertEquals(1, config.kFactor);
        assertEquals(5, config.challengeExpireSeconds);
        assertEquals(0, config.minimumRating);
        assertEquals(1.0, config.softResetReduction);
        assertEquals(14, config.bannedLabels.size());
        RankDefinition master = config.ranks.getFirst();
        assertEquals("Master", master.name);
        assertEquals(0, master.winReward);
        // An empty rank list is refilled with the seven defaults.
        assertEquals(7, load("{\"ranks\": []}").ranks.size());
    }
}
