package net.minecraft;

/**
 * Stand-in for Minecraft's Style: the colour and formatting of a text. Immutable.
 */
public record class_2583(class_5251 color, class_124 formatting) {
    public static final class_2583 EMPTY = new class_2583(null, null);

    /** withColor */
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, formatting);
    }

    class_2583 withFormatting(class_124 formatting) {
        return new class_2583(color, formatting);
    }
}
