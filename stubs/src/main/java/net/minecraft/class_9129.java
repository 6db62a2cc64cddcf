package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stand-in for Minecraft's RegistryByteBuf: a byte buffer, read back in the order it was written.
 */
public final class class_9129 {
    /**
     * Unlike the real RegistryByteBuf, this holds no registry manager, only the raw bytes written
     * so far.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readerIndex;

    /** writeUuid */
    public void method_10797(UUID uuid) {
        written.writeBytes(ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array());
    }

    /** writeBoolean */
    public void method_52964(boolean value) {
        written.write(value ? 1 : 0);
    }

    /** readUuid */
    public UUID method_10790() {
        ByteBuffer bytes = read(16);
        return new UUID(bytes.getLong(), bytes.getLong());
    }

    public boolean readBoolean() {
        return read(1).get() != 0;
    }

    private ByteBuffer read(int length) {
        ByteBuffer bytes = ByteBuffer.wrap(written.toByteArray(), readerIndex, length);
        readerIndex += length;
        return bytes;
    }
}
