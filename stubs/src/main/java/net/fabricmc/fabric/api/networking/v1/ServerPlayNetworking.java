package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Stand-in for Fabric API's ServerPlayNetworking: a payload goes through its registered codec and
 * the decoded copy reaches the client part's receiver, shown as "[packet NAME] id payload".
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** True when that player's game runs the client part and it receives this payload type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player.hasClientPart() && ClientPlayNetworking.receives(id);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_9139<? super class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(payload);
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_8710 received = codec.decode(buf);
        player.server().print("[packet " + player.method_5477().getString() + "] " + received.method_56479().id() + " " + received);
        ClientPlayNetworking.receive(received);
    }
}
