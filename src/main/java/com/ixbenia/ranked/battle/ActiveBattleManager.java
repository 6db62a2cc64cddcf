/*
 * Tracks ranked battles in progress and turns their endings into recorded matches. Register and
 * remove keep two maps in step, one keyed by battle id and one by each player. Cobblemon victory
 * and flee events, player joins and disconnects, and the per-tick call all end in resolve or
 * recordUnrated, which add a MatchRecord and then remove the battle. A disconnect opens a grace
 * period: the result is held on the battle until tick sees the deadline pass or the player
 * returns. Resolve checks early forfeit, minimum turns and the same-opponent daily limit before it
 * changes ratings, ranks and rewards.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.ixbenia.ranked.config.RankedConfig;
import com.ixbenia.ranked.data.MatchRecord;
import com.ixbenia.ranked.data.RankedPlayerData;
import com.ixbenia.ranked.data.RankedRepository;
import com.ixbenia.ranked.network.RankedBattleCamNetworking;
import com.ixbenia.ranked.service.CobbleDollarsRewardService;
import com.ixbenia.ranked.service.EloService;
import com.ixbenia.ranked.service.RankService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ActiveBattleManager {
    /**
     * Keyed by Cobblemon battle id, the key that victory and flee events are looked up by.
     */
    private final Map<UUID, ActiveRankedBattle> byBattle = new HashMap<>();
    /**
     * Both participants map to the same battle; isActive relies on this.
     */
    private final Map<UUID, ActiveRankedBattle> byPlayer = new HashMap<>();
    private final RankedRepository repository;
    private final Supplier<RankedConfig> config;
    private final EloService elo;
    private final RankService ranks;
    private final CobbleDollarsRewardService rewards;
    /**
     * Null until setServer; until then messages, camera notices and online checks are skipped or
     * treated as offline.
     */
    private MinecraftServer server;

    public ActiveBattleManager(RankedRepository repository, Supplier<RankedConfig> config, EloService elo, RankService ranks, CobbleDollarsRewardService rewards) {
        this.repository = repository;
        this.config = config;
        this.elo = elo;
        this.ranks = ranks;
        this.rewards = rewards;
    }

    public void registerEvents() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(this::onVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(this::onFled);
    }

    public void setServer(MinecraftServer server) { this.server = server; }

    /**
     * Stores the battle under three keys, all of which remove must clear; camera notices go out
     * only once the server is set.
     */
    public void register(ActiveRankedBattle battle) {
        byBattle.put(battle.battleId, battle);
        byPlayer.put(battle.playerA, battle);
        byPlayer.put(battle.playerB, battle);
        if (server != null) {
            RankedBattleCamNetworking.broadcast(server, battle.battleId, true);
            sendParticipantBattleCam(battle.playerA, battle.battleId, true);
            sendParticipantBattleCam(battle.playerB, battle.battleId, true);
        }
    }
    public boolean isActive(UUID player) { return byPlayer.containsKey(player); }

    /**
     * Marks the leaver and starts a deadline; the turn count is captured now because it may stop
     * advancing.
     */
    public void onDisconnect(class_3222 player) {
        ActiveRankedBattle active = byPlayer.get(player.method_5667());
        // A result already held keeps its own grace; the winner leaving too changes nothing.
        if (active == null || active.pendingLoser != null) return;
        active.disconnectedPlayer = player.method_5667();
        // The 1000L makes the product long; for example, a 60 s grace sets the deadline 60 000 ms
        // ahead.
        active.disconnectDeadline = System.currentTimeMillis() + config.get().disconnectGraceSeconds * 1000L;
        active.lastKnownTurns = Math.max(active.lastKnownTurns, active.battle.getTurn());
        send(active.opponent(player.method_5667()), "[The Poke Isles] Your opponent disconnected. Ranked result pending for "
                + config.get().disconnectGraceSeconds + " seconds.");
    }

    /**
     * Every joining player gets the list of active battle ids; only the player whose disconnect is
     * pending goes past the early return.
     */
    public void onJoin(class_3222 player) {
        RankedBattleCamNetworking.sendActiveBattles(player, byBattle.keySet());
        ActiveRankedBattle active = byPlayer.get(player.method_5667());
        if (active != null) RankedBattleCamNetworking.sendParticipant(player, active.battleId, true);
        if (active == null || !player.method_5667().equals(active.disconnectedPlayer)) return;
        // If the battle is still running, all grace and held-result state is cleared and play
        // continues as if nothing happened.
        if (!active.battle.getEnded()) {
            active.disconnectedPlayer = null;
            active.disconnectDeadline = 0;
            active.pendingWinner = null;
            active.pendingLoser = null;
            send(active.playerA, "[The Poke Isles] Ranked battle connection restored.");
            send(active.playerB, "[The Poke Isles] Ranked battle connection restored.");
            return;
        }
        // The battle ended while the player was away, so it is stored with no winner or loser and
        // nothing changes.
        recordUnrated(active, null, null, "DISCONNECT_RETURNED", active.lastKnownTurns);
        send(active.playerA, "[The Poke Isles] The stopped battle could not be resumed and was not rated.");
        send(active.playerB, "[The Poke Isles] The stopped battle could not be resumed and was not rated.");
        remove(active);
    }

    public void tick() {
        long now = System.currentTimeMillis();
        // Iterates over a copy because resolve removes entries from byBattle, which would break
        // iteration over the live view.
        for (ActiveRankedBattle active : new ArrayList<>(byBattle.values())) {
            active.lastKnownTurns = Math.max(active.lastKnownTurns, active.battle.getTurn());
            if (active.disconnectedPlayer != null && now >= active.disconnectDeadline) {
                UUID loser = active.disconnectedPlayer;
                // A result held by a victory or flee event is used; otherwise the opponent of the
                // disconnected player wins. It is resolved as both forfeit and disconnect, so the
                // early-forfeit rule applies.
                UUID winner = active.pendingWinner != null ? active.pendingWinner : active.opponent(loser);
                resolve(active, winner, loser, "DISCONNECT", true, true);
            }
        }
    }

    /**
     * No MatchRecord is written and no rating changes; spectators' camera entries are turned off
     * first.
     */
    public void clearWithoutRating() {
        if (server != null)
            for (UUID battleId : byBattle.keySet()) RankedBattleCamNetworking.broadcast(server, battleId, false);
        byBattle.clear();
        byPlayer.clear();
    }

    private void onVictory(BattleVictoryEvent event) {
        // Events for battles that are not ranked miss this lookup and are ignored.
        ActiveRankedBattle active = byBattle.get(event.getBattle().getBattleId());
        if (active == null) return;
        active.lastKnownTurns = Math.max(active.lastKnownTurns, event.getBattle().getTurn());
        UUID winner = participantFrom(event.getWinners(), active);
        // No winner from this pair means the battle is stored unrated as NO_RESULT.
        if (winner == null) {
            recordUnrated(active, null, null, "NO_RESULT", active.lastKnownTurns);
            remove(active);
            return;
        }
        UUID loser = active.opponent(winner);
        // If the loser is offline or is the player whose disconnect is pending, the result is held
        // until the deadline or their return.
        if (!loser.equals(active.disconnectedPlayer) && isOnline(loser)) resolve(active, winner, loser, "NORMAL", false, false);
        else beginDisconnectGrace(active, loser, winner);
    }

    /**
     * The player who fled is the loser, and the battle is resolved as a forfeit.
     */
    private void onFled(BattleFledEvent event) {
        ActiveRankedBattle active = byBattle.get(event.getBattle().getBattleId());
        if (active == null) return;
        active.lastKnownTurns = Math.max(active.lastKnownTurns, event.getBattle().getTurn());
        UUID loser = event.getPlayer().getUuid();
        UUID winner = active.opponent(loser);
        if (!loser.equals(active.disconnectedPlayer) && isOnline(loser)) resolve(active, winner, loser, "FORFEIT", true, false);
        else beginDisconnectGrace(active, loser, winner);
    }

    /**
     * Holds the result and marks the loser as disconnected; setting pendingLoser makes later
     * onDisconnect calls return early.
     */
    private void beginDisconnectGrace(ActiveRankedBattle active, UUID loser, UUID winner) {
        active.disconnectedPlayer = loser;
        active.pendingLoser = loser;
        active.pendingWinner = winner;
        // A deadline already started by onDisconnect is kept rather than extended.
        if (active.disconnectDeadline == 0) {
            active.disconnectDeadline = System.currentTimeMillis() + config.get().disconnectGraceSeconds * 1000L;
        }
    }

    /**
     * The checks run in order: early forfeit, minimum turns, daily limit, then the rating change.
     * For example, with minimumTurnsForForfeitRating 3, a forfeit at turn 2 only adds a forfeit to
     * the loser and stores EARLY_FORFEIT with no winner.
     */
    private void resolve(ActiveRankedBattle active, UUID winnerId, UUID loserId, String reason, boolean forfeit, boolean disconnect) {
        RankedConfig current = config.get();
        // Uses the highest turn seen, in case the live count is lower than a value captured
        // earlier.
        int turns = Math.max(active.lastKnownTurns, active.battle.getTurn());
        RankedPlayerData winner = player(winnerId), loser = player(loserId);
        // Ratings before the change, kept for the match record.
        int winnerBefore = winner.rating, loserBefore = loser.rating;
        if (forfeit && turns < current.minimumTurnsForForfeitRating) {
            loser.seasonForfeits++;
            loser.allTimeForfeits++;
            loser.lastUpdated = System.currentTimeMillis();
            repository.savePlayers();
            recordUnrated(active, null, loserId, "EARLY_" + reason, turns);
            sendBoth(active, "[The Poke Isles] Battle ended by early forfeit. No MMR was changed.");
            remove(active);
            return;
        }
        if (turns < current.minimumTurnsForRating) {
            recordUnrated(active, winnerId, loserId, "SHORT_BATTLE", turns);
            sendBoth(active, "[The Poke Isles] This battle was not rated because it ended before turn " + current.minimumTurnsForRating + ".");
            remove(active);
            return;
        }
        // This match is not yet stored, so with a limit of 3 and three rated matches already
        // today, this one goes unrated.
        if (repository.ratedMatchesToday(active.playerA, active.playerB) >= current.sameOpponentDailyLimit) {
            recordUnrated(active, winnerId, loserId, "DAILY_LIMIT", turns);
            sendBoth(active, "[The Poke Isles] This battle was not rated because these players have already completed "
                    + current.sameOpponentDailyLimit + " rated matches today.");
            remove(active);
            return;
        }

        // Kept so a rank-up can be announced after the rank is recomputed.
        String oldWinnerRank = winner.rank;
        EloService.EloResult result = elo.calculate(winner.rating, loser.rating, current.kFactor, current.minimumRating);
        winner.rating = result.winnerRating();
        loser.rating = result.loserRating();
        winner.rank = ranks.rankFor(winner.rating, current);
        loser.rank = ranks.rankFor(loser.rating, current);
        winner.bestRating = Math.max(winner.bestRating, winner.rating);
        loser.bestRating = Math.max(loser.bestRating, loser.rating);
        // bestRank only ever moves up.
        if (ranks.isRankUp(winner.bestRank, winner.rank, current)) winner.bestRank = winner.rank;
        winner.recordWin(forfeit);
        loser.recordLoss(forfeit, disconnect);
        repository.savePlayers();

        MatchRecord record = baseRecord(active, winnerId, loserId, turns, true, reason);
        // Maps the winner and loser values back onto the A and B slots; if B won, A gets
        // loserBefore.
        record.playerARatingBefore = active.playerA.equals(winnerId) ? winnerBefore : loserBefore;
        record.playerBRatingBefore = active.playerB.equals(winnerId) ? winnerBefore : loserBefore;
        record.playerARatingAfter = player(active.playerA).rating;
        record.playerBRatingAfter = player(active.playerB).rating;
        repository.addMatch(record);

        // Falls back to the UUID text when no name is stored.
        String winnerName = winner.name == null ? winnerId.toString() : winner.name, loserName = loser.name == null ? loserId.toString() : loser.name;
        int reward = ranks.winReward(winner.rank, current);
        class_3222 winningPlayer = server == null ? null : server.method_3760().method_14602(winnerId);
        // Gets a null player when the server is unset or the winner is offline; the reward message
        // is sent only when this returns true.
        boolean rewardPaid = rewards.reward(winningPlayer, reward);
        // The winner's delta gets an explicit "+"; the loser's delta is printed with whatever sign
        // it has.
        sendBoth(active, "[The Poke Isles] Ranked result: " + winnerName + " defeated " + loserName + ". "
                + winnerName + " +" + result.winnerDelta() + " MMR, " + loserName + " " + result.loserDelta() + " MMR.");
        if (rewardPaid) {
            // US grouping, so 12500 prints as 12,500.
            send(winnerId, "[The Poke Isles] Victory reward: "
                    + NumberFormat.getIntegerInstance(Locale.US).format(reward) + " CobbleDollars.");
        }
        // Compares with the rank held before this match, not bestRank, so winning back a lost rank
        // is announced again.
        if (current.announceRankUps && ranks.isRankUp(oldWinnerRank, winner.rank, current) && server != null) {
            server.method_3760().method_43514(class_2561.method_43470("[The Poke Isles] " + winnerName + " has ranked up to ")
                    .method_10852(ranks.coloredName(winner.rank, current)).method_27693(" in Ranked Duels!"), false);
        }
        remove(active);
    }

    /**
     * Before and after ratings are the same because nothing was rated.
     */
    private void recordUnrated(ActiveRankedBattle active, UUID winner, UUID loser, String reason, int turns) {
        MatchRecord record = baseRecord(active, winner, loser, turns, false, reason);
        RankedPlayerData a = player(active.playerA), b = player(active.playerB);
        record.playerARatingBefore = a.rating;
        record.playerBRatingBefore = b.rating;
        record.playerARatingAfter = a.rating;
        record.playerBRatingAfter = b.rating;
        repository.addMatch(record);
    }

    private MatchRecord baseRecord(ActiveRankedBattle active, UUID winner, UUID loser, int turns, boolean rated, String reason) {
        MatchRecord record = new MatchRecord();
        // The season is the one current at the end of the match, not the one at its start.
        record.matchId = active.matchId; record.season = repository.seasons().currentSeason;
        record.startedAt = active.startedAt; record.endedAt = System.currentTimeMillis();
        record.format = active.format.id(); record.playerA = active.playerA; record.playerB = active.playerB;
        record.winner = winner; record.loser = loser; record.turns = turns; record.rated = rated; record.reason = reason;
        return record;
    }

    /**
     * getOrCreate means a player seen for the first time gets a new entry.
     */
    private RankedPlayerData player(UUID uuid) {
        class_3222 online = server == null ? null : server.method_3760().method_14602(uuid);
        // When the player is offline, no name is passed, so the stored name is kept.
        String name = online == null ? null : online.method_5477().getString();
        return repository.getOrCreate(uuid, name);
    }

    /**
     * Returns the first actor that belongs to this pair, or null if none does.
     */
    private UUID participantFrom(Iterable<? extends BattleActor> actors, ActiveRankedBattle active) {
        for (BattleActor actor : actors) if (active.contains(actor.getUuid())) return actor.getUuid();
        return null;
    }

    /**
     * False while the server is unset, so results that arrive before setServer go into grace.
     */
    private boolean isOnline(UUID uuid) { return server != null && server.method_3760().method_14602(uuid) != null; }
    private void sendBoth(ActiveRankedBattle active, String message) { send(active.playerA, message); send(active.playerB, message); }
    private void send(UUID playerId, String message) {
        if (server == null) return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) player.method_43496(class_2561.method_43470(message));
    }
    /**
     * Clears all three keys from register and turns off the camera entry for everyone.
     */
    private void remove(ActiveRankedBattle active) {
        byBattle.remove(active.battleId);
        byPlayer.remove(active.playerA);
        byPlayer.remove(active.playerB);
        if (server != null) RankedBattleCamNetworking.broadcast(server, active.battleId, false);
    }

    private void sendParticipantBattleCam(UUID playerId, UUID battleId, boolean active) {
        if (server == null) return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) RankedBattleCamNetworking.sendParticipant(player, battleId, active);
    }
}
