/*
 * Payload with the same wire layout as the participant payload, a UUID followed by a boolean. It
 * is registered under the battlecam path, so clients can tell the two notices apart.
 */
package com.ixbenia.ranked.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedBattleCamPayload(UUID battleId, boolean active) implements class_8710 {
    public static final class_8710.class_9154<RankedBattleCamPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ixbenia_ranked", "battlecam"));
    public static final class_9139<class_9129, RankedBattleCamPayload> CODEC =
            class_8710.method_56484(RankedBattleCamPayload::write, RankedBattleCamPayload::read);

    /**
     * Writes the UUID first and then the boolean, and read must consume them in exactly this
     * order.
     */
    private void write(class_9129 buf) {
        buf.method_10797(this.battleId);
        buf.method_52964(this.active);
    }

    private static RankedBattleCamPayload read(class_9129 buf) {
        return new RankedBattleCamPayload(buf.method_10790(), buf.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
