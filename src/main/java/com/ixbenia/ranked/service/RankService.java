package com.ixbenia.ranked.service;

import com.ixbenia.ranked.config.RankDefinition;
import com.ixbenia.ranked.config.RankedConfig;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public final class RankService {
    public String rankFor(int rating, RankedConfig config) {
        // Fallback starts at the first rank and moves to each rank whose min is at or below the
        // rating. For example, with bands 0-999 and 1000-1999, a rating of 2500 matches neither
        // band and returns the second rank. A rating below every min returns the first rank, and
        // an empty list throws here.
        RankDefinition fallback = config.ranks.getFirst();
        for (RankDefinition rank : config.ranks) {
            if (rating >= rank.min && rating <= rank.max) {
                return rank.name;
            }
            if (rating >= rank.min) {
                fallback = rank;
            }
        }
        return fallback.name;
    }

    public boolean isRankUp(String oldRank, String newRank, RankedConfig config) {
        // An unknown name has index -1, so moving from an unknown name to any listed rank counts
        // as a rank-up.
        return indexOf(newRank, config) > indexOf(oldRank, config);
    }

    public int indexOf(String rankName, RankedConfig config) {
        for (int index = 0; index < config.ranks.size(); index++) {
            if (config.ranks.get(index).name.equalsIgnoreCase(rankName)) {
                return index;
            }
        }
        return -1;
    }

    public class_5250 coloredName(String rankName, RankedConfig config) {
        // A null or blank name is shown as Unranked, and that name is also used for the colour
        // lookup. When no definition matches, the colour is white.
        String displayedName = rankName == null || rankName.isBlank() ? "Unranked" : rankName;
        int color = definitionFor(displayedName, config)
                .map(this::parseColor)
                .orElse(0xFFFFFF);
        return class_2561.method_43470(displayedName)
                .method_27694(style -> style.method_27703(class_5251.method_27717(color)));
    }

    public int winReward(String rankName, RankedConfig config) {
        return definitionFor(rankName, config)
                .map(rank -> rank.winReward == null ? 0 : Math.max(0, rank.winReward))
                .orElse(0);
    }

    private Optional<RankDefinition> definitionFor(String rankName, RankedConfig config) {
        return config.ranks.stream()
                .filter(rank -> rank.name.equalsIgnoreCase(rankName))
                .findFirst();
    }

    private int parseColor(RankDefinition rank) {
        try {
            String color = rank.color == null ? "" : rank.color.trim();
            if (color.startsWith("#")) {
                color = color.substring(1);
            }
            // Accepts hex with or without a leading #, e.g. "#FF8800" gives 0xFF8800. The mask
            // drops bits above 24, and empty or malformed text gives white.
            return Integer.parseInt(color, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return 0xFFFFFF;
        }
    }
}
