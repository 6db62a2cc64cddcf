/*
 * Gson-stored record of one finished match: both players, winner and loser, turn count, whether it
 * was rated, and each side's rating before and after.
 */
package com.ixbenia.ranked.data;

import java.util.UUID;

public final class MatchRecord {
    public UUID matchId;
    public int season;
    public long startedAt;
    public long endedAt;
    public String format;
    public UUID playerA;
    public UUID playerB;
    public UUID winner;
    public UUID loser;
    public int turns;
    public boolean rated;
    public String reason;
    public int playerARatingBefore;
    public int playerBRatingBefore;
    public int playerARatingAfter;
    public int playerBRatingAfter;
}
