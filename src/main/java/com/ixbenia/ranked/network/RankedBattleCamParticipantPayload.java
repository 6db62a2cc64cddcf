/*
 * Network payload that carries a battle id and an active flag under the battlecam_participant path
 * in the ixbenia_ranked namespace. Its codec writes the UUID and then the boolean, and reads them
 * back in that same order.
 */
package com.ixbenia.ranked.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedBattleCamParticipantPayload(UUID battleId, boolean active) implements class_8710 {
    public static final class_8710.class_9154<RankedBattleCamParticipantPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ixbenia_ranked", "battlecam_participant"));
    public static final class_9139<class_9129, RankedBattleCamParticipantPayload> CODEC =
            class_8710.method_56484(RankedBattleCamParticipantPayload::write, RankedBattleCamParticipantPayload::read);

    /**
     * The write order must match read below, or the receiving side decodes the wrong fields.
     */
    private void write(class_9129 buf) {
        buf.method_10797(this.battleId);
        buf.method_52964(this.active);
    }

    private static RankedBattleCamParticipantPayload read(class_9129 buf) {
        return new RankedBattleCamParticipantPayload(buf.method_10790(), buf.readBoolean());
    }

    /**
     * Returns ID so the networking layer can find this payload's registered codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
