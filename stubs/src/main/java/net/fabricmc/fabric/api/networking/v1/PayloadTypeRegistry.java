package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type. The server part
 * and the client part of one stand-in process both register the same types, so a second
 * registration of an id replaces the first rather than failing.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        codecs.put(id.id(), codec);
    }

    /** The codec of that payload's type, which takes the payload it was registered for. */
    @SuppressWarnings("unchecked")
    class_9139<? super B, class_8710> codec(class_8710 payload) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(payload.method_56479().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " is not registered");
        }
        return (class_9139<? super B, class_8710>) codec;
    }
}
