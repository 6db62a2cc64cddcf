package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Cobblemon's Pokemon: species, form, aspects, features and current health. Legendary,
 * mythical and Ultra Beast come from the species labels.
 */
public final class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    /**
     * Each Pokemon here has its own empty FormData; in Cobblemon the form is one of its species'
     * shared forms.
     */
    private final FormData form = new FormData();
    private final Set<String> aspects = new HashSet<>();
    private final Set<String> forcedAspects = new HashSet<>();
    private final List<SpeciesFeature> features = new ArrayList<>();
    /**
     * Settable in Cobblemon; fixed here.
     */
    private final int currentHealth;

    public Pokemon(Species species, int currentHealth) {
        this.species = species;
        this.currentHealth = currentHealth;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public boolean isLegendary() {
        return species.getLabels().contains("legendary");
    }

    public boolean isMythical() {
        return species.getLabels().contains("mythical");
    }

    public boolean isUltraBeast() {
        return species.getLabels().contains("ultra_beast");
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public Set<String> getForcedAspects() {
        return forcedAspects;
    }

    public List<SpeciesFeature> getFeatures() {
        return features;
    }
}
