package net.minecraft;

/**
 * Stand-in for Minecraft's PacketCodec: writes a value into a buffer and reads it back.
 */
public interface class_9139<B, T> {
    T decode(B buf);

    void encode(B buf, T value);
}
