package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.class_2960;

/**
 * Stand-in for Cobblemon's Species: its identifier and labels (such as legendary).
 */
public final class Species {
    private final class_2960 resourceIdentifier;
    private final Set<String> labels;

    public Species(class_2960 resourceIdentifier, Set<String> labels) {
        this.resourceIdentifier = resourceIdentifier;
        this.labels = labels;
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
