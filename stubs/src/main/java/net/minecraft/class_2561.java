package net.minecraft;

/**
 * Stand-in for Minecraft's Text: a chat message made of parts. getString() gives the plain text of
 * every part in order.
 */
public interface class_2561 {
    /** A literal text. */
    static class_5250 method_43470(String content) {
        return new class_5250(content);
    }

    String getString();
}
