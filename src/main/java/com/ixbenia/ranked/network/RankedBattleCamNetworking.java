/*
 * Sends server-to-client battle-camera notices over Fabric networking. registerServerPayloads has
 * to run before any send so that both payload types have codecs. broadcast tells each online
 * player that a battle started or ended, sendActiveBattles brings one player up to date on running
 * battles, and sendParticipant sends the separate participant payload to one player. Each send
 * first checks canSend, so clients without a matching receiver are skipped.
 */
package com.ixbenia.ranked.network;

import java.util.Collection;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RankedBattleCamNetworking {
    private RankedBattleCamNetworking() {
    }

    public static void registerServerPayloads() {
        PayloadTypeRegistry.playS2C().register(RankedBattleCamPayload.ID, RankedBattleCamPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedBattleCamParticipantPayload.ID, RankedBattleCamParticipantPayload.CODEC);
    }

    public static void broadcast(MinecraftServer server, UUID battleId, boolean active) {
        // Walks the server's player list as it is right now, so players who join afterwards are
        // not reached by this call.
        for (class_3222 player : server.method_3760().method_14571()) {
            send(player, battleId, active);
        }
    }

    public static void sendActiveBattles(class_3222 player, Collection<UUID> battleIds) {
        for (UUID battleId : battleIds) {
            // Each id is sent with active set to true, and an empty collection sends nothing.
            send(player, battleId, true);
        }
    }

    public static void sendParticipant(class_3222 player, UUID battleId, boolean active) {
        if (ServerPlayNetworking.canSend(player, RankedBattleCamParticipantPayload.ID)) {
            ServerPlayNetworking.send(player, new RankedBattleCamParticipantPayload(battleId, active));
        }
    }

    private static void send(class_3222 player, UUID battleId, boolean active) {
        if (ServerPlayNetworking.canSend(player, RankedBattleCamPayload.ID)) {
            ServerPlayNetworking.send(player, new RankedBattleCamPayload(battleId, active));
        }
    }
}
