/*
 * Holds pending ranked challenges keyed by target player, so a target has at most one pending
 * challenge and a newer one to the same target replaces the older. create also drops any earlier
 * challenge from the same challenger; take and deny remove the entry; tick purges expired entries
 * and tells both players who are online.
 */
package com.ixbenia.ranked.challenge;

import com.ixbenia.ranked.battle.RankedFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ChallengeManager {

    private final Map<UUID, RankedChallenge> byTarget = new HashMap<>();
    private final IntSupplier expirySeconds;

    public ChallengeManager(IntSupplier expirySeconds) {
        this.expirySeconds = expirySeconds;
    }

    public void create(class_3222 challenger, class_3222 target, RankedFormat format) {
        // A challenger keeps only one outstanding challenge; the old one is dropped without
        // notifying its target.
        byTarget.values().removeIf(challenge -> challenge.challenger().equals(challenger.method_5667()));
        long now = System.currentTimeMillis();
        byTarget.put(target.method_5667(), new RankedChallenge(
                challenger.method_5667(),
                target.method_5667(),
                format,
                now,
                now + expirySeconds.getAsInt() * 1000L));
    }

    public Optional<RankedChallenge> take(UUID target) {
        // The entry is removed even when expired, so it cannot be taken later and tick will not
        // announce it.
        RankedChallenge challenge = byTarget.remove(target);
        if (challenge == null || challenge.expired(System.currentTimeMillis())) {
            return Optional.empty();
        }
        return Optional.of(challenge);
    }

    /**
     * Unlike take, deny returns the challenge even if it has expired.
     */
    public Optional<RankedChallenge> deny(UUID target) {
        return Optional.ofNullable(byTarget.remove(target));
    }

    public void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        Iterator<RankedChallenge> iterator = byTarget.values().iterator();
        while (iterator.hasNext()) {
            RankedChallenge challenge = iterator.next();
            if (!challenge.expired(now)) {
                continue;
            }
            // Removing through the iterator avoids a ConcurrentModificationException from changing
            // the map during iteration.
            iterator.remove();
            send(server, challenge.challenger(), "[The Poke Isles] Ranked challenge expired.");
            send(server, challenge.target(), "[The Poke Isles] Ranked challenge expired.");
        }
    }

    private static void send(MinecraftServer server, UUID uuid, String message) {
        // Offline players give null and are skipped.
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player != null) {
            player.method_43496(class_2561.method_43470(message));
        }
    }
}
