package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

/**
 * Stand-in for Fabric API's ClientPlayNetworking: the client part's receivers, by payload id. One
 * client part serves every player whose game runs it in the stand-in process.
 */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final class_310 CLIENT = new class_310();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        // Here a second handler for an id replaces the first and the call gives false, while
        // Fabric keeps the first handler and gives false.
        return RECEIVERS.put(id.id(), handler) == null;
    }

    public static boolean receives(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.id());
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        ((PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id())).receive(payload, () -> CLIENT);
    }

    public static class_310 client() {
        return CLIENT;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
