/*
 * Immutable record of one challenge with creation and expiry times in epoch milliseconds.
 */
package com.ixbenia.ranked.challenge;

import com.ixbenia.ranked.battle.RankedFormat;

import java.util.UUID;

public record RankedChallenge(UUID challenger, UUID target, RankedFormat format, long createdAt, long expiresAt) {
    public boolean expired(long now) {
        // Expiry is inclusive: at exactly expiresAt the challenge counts as expired.
        return now >= expiresAt;
    }
}
