/*
 * Client entry point that registers the two server-to-client battle-camera payload types and their
 * receivers. Each receiver moves onto the client thread and records the battle id in
 * RankedBattleCamClientState, with the participant flag false for the general payload and true for
 * the participant payload. Disconnecting clears that state so ids from one connection do not carry
 * into the next.
 */
package com.ixbenia.ranked.client;

import com.ixbenia.ranked.network.RankedBattleCamParticipantPayload;
import com.ixbenia.ranked.network.RankedBattleCamPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class IxbeNiaRankedClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Payload types are registered before the receivers that use their IDs.
        PayloadTypeRegistry.playS2C().register(
                RankedBattleCamPayload.ID,
                RankedBattleCamPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                RankedBattleCamParticipantPayload.ID,
                RankedBattleCamParticipantPayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(RankedBattleCamPayload.ID, (payload, context) ->
                context.client().execute(() ->
                        RankedBattleCamClientState.mark(payload.battleId(), payload.active(), false)));

        ClientPlayNetworking.registerGlobalReceiver(RankedBattleCamParticipantPayload.ID, (payload, context) ->
                context.client().execute(() ->
                        RankedBattleCamClientState.mark(payload.battleId(), payload.active(), true)));

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                RankedBattleCamClientState.clear());
    }
}
