/*
 * Mutable record of ranked season state: the current season number, its start and last soft-reset
 * times, the current Battle Lord holder, and three history lists of archived seasons, soft resets
 * and Battle Lord awards. The nested types only hold public fields and have no logic, so any code
 * that reads or writes them has to keep its own rules.
 */
package com.ixbenia.ranked.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SeasonData {
    public int currentSeason = 1;
    public long seasonStartedAt = System.currentTimeMillis();
    /**
     * Starts equal to seasonStartedAt, because field initializers run in order and seasonStartedAt
     * is already set by this point.
     */
    public long lastSoftResetAt = seasonStartedAt;
    public UUID currentBattleLord;
    public String currentBattleLordName;
    public int currentBattleLordSeason;
    public long currentBattleLordAwardedAt;
    public List<SeasonArchive> archives = new ArrayList<>();
    public List<SoftResetRecord> softResets = new ArrayList<>();
    public List<BattleLordAward> battleLordAwards = new ArrayList<>();

    public static final class SeasonArchive {
        public int season;
        public long startedAt;
        public long endedAt;
        public UUID champion;
        public String championName;
        public List<SeasonStanding> standings = new ArrayList<>();
    }

    public static final class SeasonStanding {
        public UUID player;
        public String name;
        public int rating;
        public String rank;
        public int wins;
        public int losses;
    }

    public static final class SoftResetRecord {
        public int season;
        public long resetAt;
        public int periods;
        public double reduction;
        public int affectedPlayers;
        public int pointsRemoved;
    }

    public static final class BattleLordAward {
        public int season;
        public UUID player;
        public String name;
        public long awardedAt;
    }
}
