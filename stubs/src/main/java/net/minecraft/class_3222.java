package net.minecraft;

import fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerPlayerEntity: a named player with a UUID, an operator flag, a game
 * mode, whether its game runs the mod's client part, and a CobbleDollars balance (from 0). Messages
 * sent to it show on the server's console as "[NAME] text".
 */
public final class class_3222 implements CobbleDollarsPlayer {
    private final MinecraftServer server;
    private final UUID uuid;
    private final String name;
    private final class_3244 networkHandler = new class_3244(this);
    private BigInteger cobbleDollars = BigInteger.ZERO;
    private String gameMode = "survival";
    private boolean operator;
    private boolean clientPart;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** sendMessage */
    public void method_43496(class_2561 message) {
        server.print("[" + name + "] " + message.getString());
    }

    /** isCreative */
    public boolean method_7337() {
        return gameMode.equals("creative");
    }

    /** isSpectator */
    public boolean method_7325() {
        return gameMode.equals("spectator");
    }

    @Override
    public BigInteger cobbleDollars$getCobbleDollars() {
        return cobbleDollars;
    }

    @Override
    public void cobbleDollars$setCobbleDollars(BigInteger amount) {
        cobbleDollars = amount;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3244 networkHandler() {
        return networkHandler;
    }

    /** A source that runs commands as this player: operators have level 4, others 0. */
    public class_2168 commandSource() {
        return new class_2168(server, this, operator ? 4 : 0);
    }

    public void setGameMode(String gameMode) {
        if (!gameMode.matches("survival|creative|spectator")) {
            throw new IllegalArgumentException("unknown game mode " + gameMode);
        }
        this.gameMode = gameMode;
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    public boolean hasClientPart() {
        return clientPart;
    }

    public void setClientPart(boolean clientPart) {
        this.clientPart = clientPart;
    }
}
