package com.cobblemon.mod.common.api.pokemon.feature;

/**
 * Stand-in for Cobblemon's FlagSpeciesFeature: a feature switched on or off.
 */
public final class FlagSpeciesFeature implements SpeciesFeature {
    private final String name;
    private final boolean enabled;

    public FlagSpeciesFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
