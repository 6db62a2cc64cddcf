package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.reactive.EventObservable;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Stand-in for Minecraft's dedicated server, playing the host's part and no more. It reads
 * fabric.mod.json from the classpath and calls the entry points it names, fires command
 * registration and SERVER_STARTED, then reads console lines from standard input, running one
 * server tick after each; at "stop" or end of input it fires SERVER_STOPPING and exits. Its game
 * folder is the working directory. Lines (README has them all): join NAME [op] [client],
 * leave NAME, mode NAME survival|creative|spectator, party NAME POKEMON..., NAME: COMMAND,
 * console: COMMAND, tab NAME PARTIAL, turns NAME N, win NAME, flee NAME, wait SECONDS,
 * cam BATTLE_ID.
 */
public final class Main {
    /** The client part's battle-cam state, which the game's battle camera asks (the cam line here). */
    private static final String BATTLE_CAM_STATE = "com.ixbenia.ranked.client.RankedBattleCamClientState";
    private static final int FULL_HEALTH = 100;
    private static final Pattern COMMAND = Pattern.compile("(\\S+):\\s*/?(.*)");
    private static final Pattern TAB = Pattern.compile("\\s*tab\\s+(\\S+) /?(.*)");

    private final Path gameDir;
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Every player that has joined, by lower-case name, so a rejoin is the same player. */
    private final Map<String, class_3222> players = new HashMap<>();

    public Main(Path gameDir, PrintStream console) {
        this.gameDir = gameDir;
        this.server = new MinecraftServer(console);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Main host = new Main(Path.of("").toAbsolutePath(), System.out);
        host.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    public void start() throws IOException, ReflectiveOperationException {
        // A new server keeps nothing from an earlier one in the same process.
        Event.clearAll();
        EventObservable.clearAll();
        BattleRegistry.clear();
        Cobblemon.INSTANCE.getStorage().clear();
        FabricLoader.getInstance().setGameDir(gameDir);
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("server")) {
            ((DedicatedServerModInitializer) instance(entrypoint)).onInitializeServer();
        }
        // Fabric Loader runs client entry points only in a game client, and runs any "main" entry
        // points before the server ones. This host runs no "main" entry points and runs the client
        // ones in the server's own process.
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instance(entrypoint)).onInitializeClient();
        }
        // Fabric passes a registry access and an environment enum here, but this host passes the
        // server object and the plain string "DEDICATED".
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, server, "DEDICATED");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** Runs one console line, then one server tick. */
    public void run(String line) {
        String[] words = line.strip().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words);
                case "leave" -> leave(online(words[1]));
                case "mode" -> known(words[1]).setGameMode(words[2]);
                case "party" -> party(words);
                case "tab" -> tab(line);
                case "turns" -> battle(words[1]).setTurn(Integer.parseInt(words[2]));
                case "win" -> battle(words[1]).win(known(words[1]).method_5667());
                case "flee" -> battle(words[1]).flee(known(words[1]).method_5667());
                case "wait" -> waitSeconds(Double.parseDouble(words[1]));
                case "cam" -> cam(UUID.fromString(words[1]));
                default -> command(line);
            }
        } catch (RuntimeException | ReflectiveOperationException | InterruptedException exception) {
            server.print("[server] cannot run '" + line.strip() + "': " + exception.getMessage());
        }
        tick();
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.method_3760().method_14571().forEach(this::leave);
    }

    private void join(String[] words) {
        String name = words[1];
        class_3222 player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new class_3222(server,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        if (server.method_3760().method_14602(player.method_5667()) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        List<String> flags = Arrays.asList(words).subList(2, words.length);
        player.setOperator(flags.contains("op"));
        player.setClientPart(flags.contains("client"));
        server.method_3760().add(player);
        // Fabric's second argument is a packet sender for the joining player, but here it is the
        // player's connection object, the same one passed as the first argument.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.networkHandler(), player.networkHandler(), server);
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler(), server);
        server.method_3760().remove(player);
        if (player.hasClientPart()) {
            // In the game this event fires in the player's own client when its connection closes.
            // Here it runs in the server's process, right after the server's disconnect event, and
            // only for a player who joined with the client flag.
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler(), ClientPlayNetworking.client());
        }
    }

    /** party NAME POKEMON...: up to six, each species[+label]...[@hp]; the slots after them are emptied. */
    private void party(String[] words) {
        if (words.length > 8) {
            throw new IllegalArgumentException("a party holds six Pokemon at most");
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(known(words[1]).method_5667());
        for (int slot = 0; slot < 6; slot++) {
            party.set(slot, slot + 2 < words.length ? pokemon(words[slot + 2]) : null);
        }
    }

    private static Pokemon pokemon(String text) {
        String[] health = text.split("@", 2);
        List<String> parts = Arrays.asList(health[0].toLowerCase(Locale.ROOT).split("\\+"));
        Species species = new Species(class_2960.method_60655("cobblemon", parts.getFirst()), new HashSet<>(parts.subList(1, parts.size())));
        return new Pokemon(species, health.length > 1 ? Integer.parseInt(health[1]) : FULL_HEALTH);
    }

    private void command(String line) {
        Matcher matcher = COMMAND.matcher(line.strip());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("unknown line");
        }
        class_2168 source = source(matcher.group(1));
        try {
            dispatcher.execute(matcher.group(2).strip(), source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + exception));
        }
    }

    private void tab(String line) {
        Matcher matcher = TAB.matcher(line);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("tab NAME PARTIAL");
        }
        List<String> suggestions = dispatcher.suggest(matcher.group(2), source(matcher.group(1)));
        server.print("[" + matcher.group(1) + " tab] " + (suggestions.isEmpty() ? "(none)" : String.join(", ", suggestions)));
    }

    private void waitSeconds(double seconds) throws InterruptedException {
        long start = System.nanoTime();
        // A real server ticks by itself every 50 ms, but here ticks run only after a line or
        // during a wait. A wait runs round(seconds * 20) ticks, so "wait 1.5" gives 30, and each
        // tick sleeps until start plus tick × 50 ms. A sleep of zero or less returns at once, so a
        // late tick catches up.
        for (long tick = 1; tick <= Math.round(seconds * 20); tick++) {
            TimeUnit.NANOSECONDS.sleep(start + tick * 50_000_000L - System.nanoTime());
            tick();
        }
    }

    private void cam(UUID battleId) throws ReflectiveOperationException {
        Class<?> state = Class.forName(BATTLE_CAM_STATE);
        server.print("[cam " + battleId + "] isRankedBattle=" + state.getMethod("isRankedBattle", UUID.class).invoke(null, battleId)
                + ", isParticipantBattle=" + state.getMethod("isParticipantBattle", UUID.class).invoke(null, battleId));
    }

    private void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    private class_2168 source(String name) {
        return name.equals("console") ? server.commandSource() : online(name).commandSource();
    }

    private class_3222 known(String name) {
        class_3222 player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return player;
    }

    private class_3222 online(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private PokemonBattle battle(String name) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayerId(known(name).method_5667());
        if (battle == null) {
            throw new IllegalArgumentException(name + " is not in a battle");
        }
        return battle;
    }

    private static Object instance(JsonElement entrypoint) throws ReflectiveOperationException {
        return Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
    }
}
