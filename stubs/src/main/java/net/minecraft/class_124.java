package net.minecraft;

/**
 * Stand-in for Minecraft's Formatting, with the one value the mod uses.
 */
public enum class_124 {
    /** GREEN */
    field_1060
}
