package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * Stand-in for Cobblemon's PlayerPartyStore: six slots, iterated in order, null where empty.
 */
public final class PlayerPartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    public int occupied() {
        return (int) Arrays.stream(slots).filter(Objects::nonNull).count();
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
