/*
 * Static client-side record of which battle ids are ranked and which are marked as participant
 * battles, written by the network receivers and read through isRankedBattle and
 * isParticipantBattle.
 */
package com.ixbenia.ranked.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RankedBattleCamClientState {
    /**
     * Concurrent sets let readers on other threads see updates made by the receivers.
     */
    private static final Set<UUID> ACTIVE_RANKED_BATTLES = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> PARTICIPANT_RANKED_BATTLES = ConcurrentHashMap.newKeySet();

    private RankedBattleCamClientState() {
    }

    /**
     * An active mark adds the id to the ranked set and, when participant is set, to the
     * participant set; an inactive mark removes it from both whatever the flag. A later
     * non-participant active mark leaves an earlier participant mark in place.
     */
    public static void mark(UUID battleId, boolean active, boolean participant) {
        if (active) {
            ACTIVE_RANKED_BATTLES.add(battleId);
            if (participant) {
                PARTICIPANT_RANKED_BATTLES.add(battleId);
            }
        } else {
            ACTIVE_RANKED_BATTLES.remove(battleId);
            PARTICIPANT_RANKED_BATTLES.remove(battleId);
        }
    }

    public static boolean isRankedBattle(UUID battleId) {
        return ACTIVE_RANKED_BATTLES.contains(battleId);
    }

    public static boolean isParticipantBattle(UUID battleId) {
        return PARTICIPANT_RANKED_BATTLES.contains(battleId);
    }

    public static void clear() {
        ACTIVE_RANKED_BATTLES.clear();
        PARTICIPANT_RANKED_BATTLES.clear();
    }
}
