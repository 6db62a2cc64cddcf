/*
 * Per-player ranked state kept in players.json by RankedRepository: current and best rating and
 * rank, season and all-time tallies, the win streak, and the title fields set when a season ends.
 */
package com.ixbenia.ranked.data;

public final class RankedPlayerData {
    public String name;
    public int rating;
    public String rank;
    public int seasonWins;
    public int seasonLosses;
    public int seasonDraws;
    public int seasonForfeits;
    public int seasonDisconnectLosses;
    public int winStreak;
    public int bestWinStreak;
    public int bestRating;
    public String bestRank;
    public int allTimeWins;
    public int allTimeLosses;
    public int allTimeDraws;
    public int allTimeForfeits;
    public boolean battleLordTitle;
    public int battleLordSeason;
    public long battleLordAwardedAt;
    public long lastUpdated;

    public void recordWin(boolean forfeit) {
        seasonWins++;
        allTimeWins++;
        winStreak++;
        // bestWinStreak only ever rises, so after streaks of 5 then 3 it stays 5.
        bestWinStreak = Math.max(bestWinStreak, winStreak);
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Every loss ends the streak. A forfeit also counts in both the season and all-time forfeit
     * totals. A disconnect also counts only in the season total. Both still count as ordinary
     * losses.
     */
    public void recordLoss(boolean forfeit, boolean disconnect) {
        seasonLosses++;
        allTimeLosses++;
        winStreak = 0;
        if (forfeit) {
            seasonForfeits++;
            allTimeForfeits++;
        }
        if (disconnect) {
            seasonDisconnectLosses++;
        }
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Clears season tallies and the streak but keeps all-time totals, rating, best values and the
     * title fields.
     */
    public void resetSeasonStats() {
        seasonWins = 0;
        seasonLosses = 0;
        seasonDraws = 0;
        seasonForfeits = 0;
        seasonDisconnectLosses = 0;
        winStreak = 0;
        lastUpdated = System.currentTimeMillis();
    }
}
