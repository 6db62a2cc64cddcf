package com.cobblemon.mod.common.pokemon;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Cobblemon's FormData: a form's labels and aspects (none for the base form).
 */
public final class FormData {
    private final Set<String> labels = new HashSet<>();
    private final Set<String> aspects = new HashSet<>();

    public Set<String> getLabels() {
        return labels;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
