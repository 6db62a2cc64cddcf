package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's PlayerManager: the players online, in join order.
 */
public final class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer(UUID): the online player, or null */
    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    /** getPlayer(String): the online player of that name (any case), or null */
    public class_3222 method_14566(String name) {
        return players.values().stream()
                .filter(player -> player.method_5477().getString().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return new ArrayList<>(players.values());
    }

    /** broadcast: to every player and the server's log, shown once as "[broadcast] text" */
    public void method_43514(class_2561 message, boolean overlay) {
        server.print("[broadcast] " + message.getString());
    }

    public void add(class_3222 player) {
        players.put(player.method_5667(), player);
    }

    public void remove(class_3222 player) {
        players.remove(player.method_5667());
    }
}
