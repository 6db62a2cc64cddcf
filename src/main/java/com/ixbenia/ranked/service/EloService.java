/*
 * Computes Elo results for one decided match; e.g. 1500 beating 1500 with K 32 gives expected 0.5
 * and a change of 16. The change is clamped to 1..32, and both ratings are floored at
 * minimumRating, so the deltas can be smaller than the change near the floor.
 */
package com.ixbenia.ranked.service;

public final class EloService {
    public EloResult calculate(int winnerRating, int loserRating, int kFactor, int minimumRating) {
        double expectedWinner = 1.0 / (1.0 + Math.pow(10.0, (loserRating - winnerRating) / 400.0));
        int change = (int) Math.round(kFactor * (1.0 - expectedWinner));
        change = Math.max(1, Math.min(32, change));
        int newWinnerRating = Math.max(minimumRating, winnerRating + change);
        int newLoserRating = Math.max(minimumRating, loserRating - change);
        return new EloResult(newWinnerRating, newLoserRating, newWinnerRating - winnerRating, newLoserRating - loserRating);
    }

    public record EloResult(int winnerRating, int loserRating, int winnerDelta, int loserDelta) {
    }
}
