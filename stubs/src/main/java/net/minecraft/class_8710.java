package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's CustomPayload: a packet's content, known by its id.
 */
public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** codecOf: a codec from a value-first encoder and a decoder */
    static <B, T extends class_8710> class_9139<B, T> method_56484(BiConsumer<T, B> encoder, Function<B, T> decoder) {
        return new class_9139<>() {
            @Override
            public T decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, T value) {
                encoder.accept(value, buf);
            }
        };
    }

    /** Stand-in for CustomPayload.Id: a payload type's identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
