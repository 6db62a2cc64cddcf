package com.cobblemon.mod.common.api.pokemon.feature;

/**
 * Stand-in for Cobblemon's SpeciesFeature: a named feature a Pokemon has.
 */
public interface SpeciesFeature {
    String getName();
}
