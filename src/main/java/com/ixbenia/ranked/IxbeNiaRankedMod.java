/*
 * Builds the ranked services once at server init, wires them to a shared config, and hooks them
 * into server lifecycle, tick and connection events. Construction follows dependencies: config,
 * then the repository (which needs config and ranks), then the battle manager and the services
 * built on it. Services receive this::config rather than a value, so they see a reloadConfig
 * result on their next read. Season soft resets are checked when the server starts and then at
 * most once per minute from the tick handler.
 */
package com.ixbenia.ranked;

import com.ixbenia.ranked.battle.ActiveBattleManager;
import com.ixbenia.ranked.battle.BattleRuleService;
import com.ixbenia.ranked.battle.BattleValidationService;
import com.ixbenia.ranked.battle.CobblemonBattleRuleService;
import com.ixbenia.ranked.battle.CobblemonBattleService;
import com.ixbenia.ranked.challenge.ChallengeManager;
import com.ixbenia.ranked.command.CommandRegistrar;
import com.ixbenia.ranked.config.RankedConfig;
import com.ixbenia.ranked.config.RankedConfigManager;
import com.ixbenia.ranked.data.RankedRepository;
import com.ixbenia.ranked.network.RankedBattleCamNetworking;
import com.ixbenia.ranked.service.CobbleDollarsRewardService;
import com.ixbenia.ranked.service.EloService;
import com.ixbenia.ranked.service.PermissionService;
import com.ixbenia.ranked.service.RankService;

import java.nio.file.Path;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IxbeNiaRankedMod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "ixbenia_ranked";
    public static final Logger LOGGER = LoggerFactory.getLogger("Poke Isles Ranked");
    /**
     * 60 000 ms, so soft resets are checked about once a minute.
     */
    private static final long SEASON_MAINTENANCE_INTERVAL_MS = 60_000L;

    /**
     * Volatile so a reference swapped by reloadConfig is seen by readers on other threads;
     * services read it through the this::config supplier.
     */
    private volatile RankedConfig config;
    private RankedConfigManager configManager;
    private RankedRepository repository;
    private RankService ranks;
    private PermissionService permissions;
    private ChallengeManager challenges;
    private ActiveBattleManager activeBattles;
    private CobblemonBattleService battles;
    /**
     * Wall-clock millis; zero until the first maintenance run in SERVER_STARTED moves it one
     * interval ahead.
     */
    private long nextSeasonMaintenanceCheck;

    @Override
    public void onInitializeServer() {
        RankedBattleCamNetworking.registerServerPayloads();
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
        configManager = new RankedConfigManager(configDir, LOGGER);
        config = configManager.load();
        ranks = new RankService();
        permissions = new PermissionService();
        // Gets a supplier rather than the loaded config, so later reloads reach the repository
        // too.
        repository = new RankedRepository(configDir, this::config, ranks, LOGGER);
        // Stored data is loaded before the battle manager is built on top of the repository.
        repository.load();
        activeBattles = new ActiveBattleManager(repository, this::config, new EloService(), ranks, new CobbleDollarsRewardService(LOGGER));
        BattleValidationService validation = new BattleValidationService(this::config, activeBattles);
        BattleRuleService battleRules = new CobblemonBattleRuleService(this::config);
        battles = new CobblemonBattleService(validation, battleRules, activeBattles);
        // The lambda reads the config field on each call, so a reload changes the expiry for
        // challenges too.
        challenges = new ChallengeManager(() -> config.challengeExpireSeconds);
        // Subscribes the victory and flee handlers.
        activeBattles.registerEvents();

        new CommandRegistrar(this).register();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The server must be set before anything else here, because messaging and lookups in
            // the manager do nothing while it is null.
            activeBattles.setServer(server);
            // Drops any battles held at startup without writing a match or changing ratings.
            activeBattles.clearWithoutRating();
            runSeasonMaintenance(server);
            LOGGER.info("Poke Isles Ranked ready with season {}", repository.seasons().currentSeason);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Battles still running at shutdown are dropped unrated before player and match data
            // is saved.
            activeBattles.clearWithoutRating();
            repository.saveAll();
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            challenges.tick(server);
            activeBattles.tick();
            // A cheap time comparison each tick; runSeasonMaintenance pushes the next check one
            // interval ahead.
            if (System.currentTimeMillis() >= nextSeasonMaintenanceCheck) runSeasonMaintenance(server);
        });
        // A disconnect starts the grace period; a join may end it.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> activeBattles.onDisconnect(handler.method_32311()));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> activeBattles.onJoin(handler.method_32311()));
    }

    /**
     * Replaces the reference that every this::config supplier returns.
     */
    public void reloadConfig() { config = configManager.load(); }
    public RankedConfig config() { return config; }
    public RankedRepository repository() { return repository; }
    public RankService ranks() { return ranks; }
    public PermissionService permissions() { return permissions; }
    public ChallengeManager challenges() { return challenges; }
    public ActiveBattleManager activeBattles() { return activeBattles; }
    public CobblemonBattleService battles() { return battles; }

    private void runSeasonMaintenance(MinecraftServer server) {
        // The next check is scheduled first, so even a run that applies nothing waits a full
        // interval.
        nextSeasonMaintenanceCheck = System.currentTimeMillis() + SEASON_MAINTENANCE_INTERVAL_MS;
        RankedRepository.SoftResetResult result = repository.applyDueSoftResets();
        if (!result.applied()) return;

        // Turns the reduction fraction into a whole percent; for example, 0.15 becomes 15.
        int percent = (int) Math.round(result.reduction() * 100);
        // A single period adds no suffix; three periods add " (3 periods)".
        String periods = result.periods() == 1 ? "" : " (" + result.periods() + " periods)";
        server.method_3760().method_43514(class_2561.method_43470(
                "[The Poke Isles] Ranked soft reset applied: ratings reduced by "
                        + percent + "%" + periods + "."), false);
        LOGGER.info("Ranked soft reset applied for season {}: {} periods, {} players affected, {} points removed",
                result.season(), result.periods(), result.affectedPlayers(), result.pointsRemoved());
    }
}
