package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Stand-in for Cobblemon's main object: its storage of each player's party, by player UUID.
 */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final Storage storage = new Storage();

    private Cobblemon() {
    }

    public Storage getStorage() {
        return storage;
    }

    /** Stand-in for Cobblemon's PokemonStoreManager. */
    public static final class Storage {
        private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

        public PlayerPartyStore getParty(class_3222 player) {
            return getParty(player.method_5667());
        }

        public PlayerPartyStore getParty(UUID player) {
            return parties.computeIfAbsent(player, ignored -> new PlayerPartyStore());
        }

        /** A new server starts with no parties left from an earlier one in the same process. */
        public void clear() {
            parties.clear();
        }
    }
}
