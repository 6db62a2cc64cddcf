/*
 * Defines the /ranked command tree and its handlers for ranked battles: challenges, stats,
 * leaderboard, season info and admin rating or season changes. register() hooks Fabric's command
 * registration callback, and the callback then builds the Brigadier tree. Each node is gated by a
 * check on mod.permissions(), and each executor hands its work to the services the mod exposes:
 * challenges, active battles, battles, the repository, ranks and config. Executors return 1 on
 * success and 0 after reporting an error. The display helpers at the end build shared text, such
 * as the gradient BattleLord title and player names that are highlighted for the viewer.
 */
package com.ixbenia.ranked.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.ixbenia.ranked.IxbeNiaRankedMod;
import com.ixbenia.ranked.battle.RankedFormat;
import com.ixbenia.ranked.challenge.RankedChallenge;
import com.ixbenia.ranked.data.RankedPlayerData;
import com.ixbenia.ranked.data.RankedRepository;
import com.ixbenia.ranked.data.SeasonData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

public final class CommandRegistrar {
    /**
     * Formats only the calendar day, in the server's default time zone, for the season start and
     * next-reset lines.
     */
    private static final DateTimeFormatter DATE =
        DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Every service and config value is fetched through mod at the moment a command runs, so
     * values changed by a config reload apply to the next command.
     */
    private final IxbeNiaRankedMod mod;

    public CommandRegistrar(IxbeNiaRankedMod mod) {
        this.mod = mod;
    }

    public void register() {
        // Nothing is registered until the callback fires, so register() must be called before
        // command registration happens; registryAccess and environment are ignored, so the same
        // tree is built in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private void register(CommandDispatcher<class_2168> dispatcher) {
        // A child node can only be used if its own requires check and the root's
        // pokeislesranked.use check both pass. Player arguments use StringArgumentType.word(), so
        // each name is one word token. Challenge suggests only online players, while stats and the
        // admin commands also suggest stored names. queue and leave share one handler. resetrating
        // reads startingRating when it runs, not when the tree is built. setrating's integer(0)
        // bound makes the parser reject negative amounts before setRating is reached.
        dispatcher.register(class_2170.method_9247("ranked")
            .requires(source -> this.mod.permissions().has(source, "pokeislesranked.use", false))
            .executes(context -> usage(context.getSource()))
            .then(class_2170.method_9247("challenge")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.challenge", false))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .suggests((context, builder) -> class_2172.method_9265(
                        this.onlinePlayerNames(context.getSource().method_9211()), builder))
                    .then(class_2170.method_9247("singles")
                        .executes(context -> challenge(context.getSource(), StringArgumentType.getString(context, "player"), RankedFormat.SINGLES)))
                    .then(class_2170.method_9247("doubles")
                        .executes(context -> challenge(context.getSource(), StringArgumentType.getString(context, "player"), RankedFormat.DOUBLES)))))
            .then(class_2170.method_9247("accept")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.challenge", false))
                .executes(context -> accept(context.getSource())))
            .then(class_2170.method_9247("deny")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.challenge", false))
                .executes(context -> deny(context.getSource())))
            .then(class_2170.method_9247("queue")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.challenge", false))
                .executes(context -> unavailableQueue(context.getSource())))
            .then(class_2170.method_9247("leave")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.challenge", false))
                .executes(context -> unavailableQueue(context.getSource())))
            .then(class_2170.method_9247("stats")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.stats", false))
                .executes(context -> statsSelf(context.getSource()))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .suggests((context, builder) -> class_2172.method_9265(
                        this.knownPlayerNames(context.getSource().method_9211()), builder))
                    .executes(context -> statsNamed(context.getSource(), StringArgumentType.getString(context, "player")))))
            .then(class_2170.method_9247("leaderboard")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.leaderboard", false))
                .executes(context -> leaderboard(context.getSource())))
            .then(class_2170.method_9247("season")
                .requires(source -> this.mod.permissions().has(source, "pokeislesranked.stats", false))
                .executes(context -> season(context.getSource())))
            .then(class_2170.method_9247("reload")
                .requires(this::admin)
                .executes(context -> reload(context.getSource())))
            .then(class_2170.method_9247("admin")
                .requires(this::admin)
                .then(class_2170.method_9247("setrating")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9265(
                            this.knownPlayerNames(context.getSource().method_9211()), builder))
                        .then(class_2170.method_9244(
                                "amount", IntegerArgumentType.integer(0))
                            .executes(context -> setRating(context.getSource(), StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "amount"))))))
                .then(class_2170.method_9247("resetrating")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9265(
                            this.knownPlayerNames(context.getSource().method_9211()), builder))
                        .executes(context -> setRating(context.getSource(), StringArgumentType.getString(context, "player"), this.mod.config().startingRating))))
                .then(class_2170.method_9247("endseason")
                    .executes(context -> endSeason(context.getSource())))
                .then(class_2170.method_9247("reload")
                    .executes(context -> reload(context.getSource())))));
    }

    private int usage(class_2168 source) {
        // Only prints the help line, so it always counts as a success.
        source.method_9226(() -> class_2561.method_43470("[The Poke Isles] /ranked challenge <player> <singles|doubles>, /ranked stats, /ranked leaderboard, /ranked season"), false);
        return 1;
    }

    /**
     * The checks run in a fixed order, and the first failure reports an error and returns 0: the
     * sender must be a player, the target must be online by name, the target must not be the
     * sender, and neither may be in an active battle. Only after all of these pass is the
     * challenge created and both players told.
     */
    private int challenge(class_2168 source, String targetName, RankedFormat format) {
        class_3222 challenger = player(source);
        if (challenger == null) return 0;
        class_3222 target = source.method_9211().method_3760().method_14566(targetName);
        if (target == null) {
            error(source, "[The Poke Isles] That player is not online.");
            return 0;
        }
        // Compares UUIDs rather than names, so typing one's own name in a different letter case
        // still counts as a self-challenge.
        if (target.method_5667().equals(challenger.method_5667())) {
            error(source, "[The Poke Isles] You cannot challenge yourself.");
            return 0;
        }
        // Rejects the challenge if either side is busy, so a challenge is never recorded for a
        // player already in a ranked battle.
        if (this.mod.activeBattles().isActive(challenger.method_5667()) || this.mod.activeBattles().isActive(target.method_5667())) {
            error(source, "[The Poke Isles] One of those players is already in a ranked battle.");
            return 0;
        }
        this.mod.challenges().create(challenger, target, format);
        challenger.method_43496(class_2561.method_43470("[The Poke Isles] Ranked challenge sent to "
            + target.method_5477().getString() + " for " + format.id() + "."));
        target.method_43496(class_2561.method_43470("[The Poke Isles] " + challenger.method_5477().getString()
            + " challenged you to a ranked " + format.id() + " battle. Use /ranked accept or /ranked deny."));
        return 1;
    }

    private int accept(class_2168 source) {
        class_3222 target = player(source);
        if (target == null) return 0;
        // The pending challenge is looked up by the accepting player's UUID. Nothing is put back
        // into challenges() on the failure paths below.
        Optional<RankedChallenge> pending = this.mod.challenges().take(target.method_5667());
        if (pending.isEmpty()) {
            error(source, "[The Poke Isles] You do not have a pending ranked challenge.");
            return 0;
        }
        RankedChallenge challenge = pending.get();
        // The challenger is found again by UUID, since they may have logged off between the
        // challenge and the accept.
        class_3222 challenger = source.method_9211().method_3760().method_14602(challenge.challenger());
        if (challenger == null) {
            error(source, "[The Poke Isles] The challenger is no longer online.");
            return 0;
        }
        // Only the failure path sends a message here; on success this method itself tells neither
        // player anything.
        var result = this.mod.battles().start(challenger, target, challenge.format());
        if (!result.success()) {
            // Both players get the same cancellation text, which includes the reason supplied by
            // the battle result.
            String message = "[The Poke Isles] Ranked battle cancelled: " + result.message();
            challenger.method_43496(class_2561.method_43470(message));
            target.method_43496(class_2561.method_43470(message));
            return 0;
        }
        return 1;
    }

    private int deny(class_2168 source) {
        class_3222 target = player(source);
        if (target == null) return 0;
        Optional<RankedChallenge> denied = this.mod.challenges().deny(target.method_5667());
        if (denied.isEmpty()) {
            error(source, "[The Poke Isles] You do not have a pending ranked challenge.");
            return 0;
        }
        // The challenger is told only if still online, while the denying player is always told.
        class_3222 challenger = source.method_9211().method_3760().method_14602(denied.get().challenger());
        if (challenger != null) {
            challenger.method_43496(class_2561.method_43470("[The Poke Isles] Ranked challenge denied."));
        }
        target.method_43496(class_2561.method_43470("[The Poke Isles] Ranked challenge denied."));
        return 1;
    }

    private int unavailableQueue(class_2168 source) {
        // Handles both queue and leave, and returns 1 even though no queue action happens.
        source.method_9226(() -> class_2561.method_43470("[The Poke Isles] Ranked queue is not enabled yet. Use /ranked challenge <player> <singles|doubles>."), false);
        return 1;
    }

    private int statsSelf(class_2168 source) {
        class_3222 player = player(source);
        if (player == null) return 0;
        // getOrCreate means viewing one's own stats makes a record if none exists, and the save
        // right after persists that record, so it then counts toward playerCount.
        RankedPlayerData data = this.mod.repository().getOrCreate(player.method_5667(), player.method_5477().getString());
        this.mod.repository().savePlayers();
        showStats(source, player.method_5667(), data);
        return 1;
    }

    private int statsNamed(class_2168 source, String name) {
        // resolve checks online players first, then stored names, so an unknown offline name gives
        // the error below.
        Optional<RankedRepository.PlayerEntry> entry = this.resolve(source.method_9211(), name);
        if (entry.isEmpty()) {
            error(source, "[The Poke Isles] No ranked data exists for " + name + ".");
            return 0;
        }
        showStats(source, entry.get().uuid(), entry.get().data());
        return 1;
    }

    private void showStats(class_2168 source, UUID uuid, RankedPlayerData data) {
        feedback(source, "[The Poke Isles Ranked]");
        feedback(source, class_2561.method_43470("Player: ").method_10852(displayName(source, uuid, data)));
        // The title line appears only for holders of the BattleLord title, and it shows the season
        // the title was won in.
        if (data.battleLordTitle) {
            feedback(source, class_2561.method_43470("Title: ")
                .method_10852(battleLordTitle())
                .method_27693(" - Season " + data.battleLordSeason + " Champion"));
        }
        feedback(source, class_2561.method_43470("Rank: ")
            .method_10852(this.mod.ranks().coloredName(data.rank, this.mod.config())));
        feedback(source, "Rating: " + data.rating);
        feedback(source, "Season Record: " + data.seasonWins + "W / " + data.seasonLosses + "L");
        feedback(source, "Win Streak: " + data.winStreak);
        feedback(source, class_2561.method_43470("Best Rank: ")
            .method_10852(this.mod.ranks().coloredName(data.bestRank, this.mod.config())));
        feedback(source, "Best Rating: " + data.bestRating);
    }

    private int leaderboard(class_2168 source) {
        // Fetches at most ten entries; numbering is 1-based, so index 0 prints as "1. ".
        List<RankedRepository.PlayerEntry> top = this.mod.repository().top(10);
        feedback(source, "[The Poke Isles Ranked - Leaderboard]");
        if (top.isEmpty()) {
            feedback(source, "No ranked trainers yet.");
            return 1;
        }
        for (int index = 0; index < top.size(); index++) {
            RankedRepository.PlayerEntry entry = top.get(index);
            RankedPlayerData data = entry.data();
            feedback(source, class_2561.method_43470((index + 1) + ". ")
                .method_10852(displayName(source, entry.uuid(), data))
                .method_27693(" - ")
                .method_10852(this.mod.ranks().coloredName(data.rank, this.mod.config()))
                .method_27693(" - " + data.rating));
        }
        return 1;
    }

    private int season(class_2168 source) {
        SeasonData season = this.mod.repository().seasons();
        feedback(source, "[The Poke Isles Ranked]");
        feedback(source, "Current Season: " + season.currentSeason);
        // The start timestamp is in epoch milliseconds and is shown as a date only, without a
        // time.
        feedback(source, "Started: " + DATE.format(Instant.ofEpochMilli(season.seasonStartedAt).atZone(ZoneId.systemDefault())));
        feedback(source, "Ranked Players: " + this.mod.repository().playerCount());
        // top(1) gives the current leader; an empty result means no players are stored.
        List<RankedRepository.PlayerEntry> top = this.mod.repository().top(1);
        if (top.isEmpty()) {
            feedback(source, "Top Player: None");
        } else {
            RankedRepository.PlayerEntry leader = top.getFirst();
            feedback(source, class_2561.method_43470("Top Player: ")
                .method_10852(displayName(source, leader.uuid(), leader.data()))
                .method_27693(" - " + leader.data().rating));
        }
        // The BattleLord line is skipped when the stored name is null or blank.
        if (season.currentBattleLordName != null && !season.currentBattleLordName.isBlank()) {
            feedback(source, class_2561.method_43470("Current BattleLord: ")
                .method_10852(battleLordTitle())
                .method_27693(" " + season.currentBattleLordName));
        }
        if (this.mod.config().softResetEnabled) {
            // The 86_400_000L literal makes the product long: with 30 days it is 2_592_000_000 ms,
            // which is larger than the int maximum of 2_147_483_647.
            long nextReset = season.lastSoftResetAt
                + this.mod.config().softResetDays * 86_400_000L;
            feedback(source, "Next Soft Reset: " + DATE.format(Instant.ofEpochMilli(nextReset)
                .atZone(ZoneId.systemDefault())));
        }
        return 1;
    }

    private int setRating(class_2168 source, String name, int amount) {
        Optional<RankedRepository.PlayerEntry> entry = this.resolve(source.method_9211(), name);
        if (entry.isEmpty()) {
            // Reached only when the player is neither online nor found by findByName among stored
            // records.
            error(source, "[The Poke Isles] Player must be online once before their rating can be changed.");
            return 0;
        }
        RankedPlayerData data = entry.get().data();
        // Amounts below the configured floor are raised to it; for example, with minimumRating
        // 100, an amount of 50 is stored as 100.
        data.rating = Math.max(this.mod.config().minimumRating, amount);
        // The rank is recomputed from the new rating, so an admin can move a player down in rank
        // as well as up.
        data.rank = this.mod.ranks().rankFor(data.rating, this.mod.config());
        // Best values only ever rise: bestRating keeps the higher value, and bestRank changes only
        // when isRankUp says the new rank beats the stored best.
        data.bestRating = Math.max(data.bestRating, data.rating);
        if (this.mod.ranks().isRankUp(data.bestRank, data.rank, this.mod.config())) {
            data.bestRank = data.rank;
        }
        data.lastUpdated = System.currentTimeMillis();
        // Persists right away so the admin change survives a restart; the message uses the stored
        // name, not the typed one.
        this.mod.repository().savePlayers();
        feedback(source, "[The Poke Isles] Set " + data.name + "'s rating to " + data.rating + ".");
        return 1;
    }

    private int endSeason(class_2168 source) {
        // The repository does the archiving and reset, and this method only reports the returned
        // season numbers and optional champion.
        RankedRepository.SeasonResetResult result = this.mod.repository().endSeason();
        class_2561 resetMessage = class_2561.method_43470(
            "[The Poke Isles] Season " + result.endedSeason()
                + " archived. All ranked ratings reset to 0. "
                + "Season " + result.newSeason() + " has begun.");
        feedback(source, resetMessage);
        // The same text goes to the command source and through the server's player list, so a
        // player running the command may see it twice.
        source.method_9211().method_3760().method_43514(resetMessage, false);
        // The champion line is sent only when the result has a champion.
        result.champion().ifPresent(champion -> {
            class_2561 championMessage = class_2561.method_43470(
                    "[The Poke Isles] Season Champion: ")
                .method_10852(battleLordTitle())
                .method_27693(" " + champion.name());
            feedback(source, championMessage);
            source.method_9211().method_3760().method_43514(championMessage, false);
        });
        return 1;
    }

    private int reload(class_2168 source) {
        // The new config is seen by later commands because handlers read mod.config() at run time.
        this.mod.reloadConfig();
        feedback(source, "[The Poke Isles] Ranked configuration reloaded.");
        return 1;
    }

    /**
     * Returns a repository entry for a name. An online player always resolves, and gets a record
     * created if needed under their current name; an offline player resolves only through
     * findByName.
     */
    private Optional<RankedRepository.PlayerEntry> resolve(
        MinecraftServer server, String name) {
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) {
            return Optional.of(new RankedRepository.PlayerEntry(
                online.method_5667(),
                this.mod.repository().getOrCreate(
                    online.method_5667(), online.method_5477().getString())));
        }
        return this.mod.repository().findByName(name);
    }

    private List<String> onlinePlayerNames(MinecraftServer server) {
        // Suggestions are sorted without regard to case, and toList returns an unmodifiable list.
        return server.method_3760().method_14571().stream()
            .map(player -> player.method_5477().getString())
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .toList();
    }

    private List<String> knownPlayerNames(MinecraftServer server) {
        // The case-insensitive set also removes duplicates: if "Ash" is stored and "ash" is
        // online, only "Ash" stays, because stored names are added first and TreeSet ignores equal
        // later entries.
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.addAll(this.mod.repository().playerNames());
        names.addAll(this.onlinePlayerNames(server));
        return List.copyOf(names);
    }

    private boolean admin(class_2168 source) {
        // A source with no entity from method_9228 passes without a permission check; otherwise
        // the admin node is checked with true as the third argument, unlike the false used
        // elsewhere.
        return source.method_9228() == null
            || this.mod.permissions().has(source, "pokeislesranked.admin", true);
    }

    private class_5250 displayName(class_2168 source, UUID uuid, RankedPlayerData data) {
        // Starts from empty text so the optional title and the name can be appended in order.
        class_5250 text = class_2561.method_43470("");
        if (data.battleLordTitle) {
            text.method_10852(battleLordTitle()).method_27693(" ");
        }
        // A missing or blank stored name falls back to the UUID string, so every entry shows
        // something.
        String name = data.name == null || data.name.isBlank() ? uuid.toString() : data.name;
        class_5250 playerName = class_2561.method_43470(name);
        UUID viewer = viewerUuid(source);
        // Only the viewer's own name gets the extra formatting; a source that is not a player
        // gives a null viewer, so no name is styled.
        if (viewer != null && viewer.equals(uuid)) {
            playerName.method_27692(class_124.field_1060);
        }
        return text.method_10852(playerName);
    }

    // Builds the title text with a per-character color gradient.
    private static class_5250 battleLordTitle() {
        final String title = "[BattleLord]";
        class_5250 text = class_2561.method_43470("");
        for (int index = 0; index < title.length(); index++) {
            // Spreads progress evenly from 0.0 at the first character to 1.0 at the last; for the
            // 12-character title each step is 1/11. The length check avoids dividing by zero for a
            // one-character title.
            double progress = title.length() == 1
                ? 0.0
                : index / (double) (title.length() - 1);
            // Each character gets its own color and its own style.
            int color = gradient(0xFFF2A3, 0xD88900, progress);
            text.method_10852(class_2561.method_43470(
                String.valueOf(title.charAt(index))).method_27694(
                style -> style.method_27703(
                    class_5251.method_27717(color))));
        }
        return text;
    }

    // Linearly interpolates each RGB channel between two colors.
    private static int gradient(int start, int end, double progress) {
        // Shift binds tighter than &, so each line isolates one 8-bit channel; 0xFFF2A3 gives red
        // 255, green 242 and blue 163.
        int startRed = start >> 16 & 0xFF;
        int startGreen = start >> 8 & 0xFF;
        int startBlue = start & 0xFF;
        int endRed = end >> 16 & 0xFF;
        int endGreen = end >> 8 & 0xFF;
        int endBlue = end & 0xFF;
        // At progress 0.5, between 0xFFF2A3 and 0xD88900, red is 255 + (216 - 255) * 0.5 = 235.5,
        // which rounds to 236; green is 189.5, which rounds to 190; blue is 81.5, which rounds to
        // 82. Progress in 0..1 keeps each channel between its two ends.
        int red = (int) Math.round(startRed + (endRed - startRed) * progress);
        int green = (int) Math.round(startGreen + (endGreen - startGreen) * progress);
        int blue = (int) Math.round(startBlue + (endBlue - startBlue) * progress);
        // Packs the channels back into a 24-bit RGB value with no alpha byte.
        return red << 16 | green << 8 | blue;
    }

    private static UUID viewerUuid(class_2168 source) {
        // Returns null for any source whose entity is not a player.
        return source.method_9228() instanceof class_3222 player
            ? player.method_5667()
            : null;
    }

    private static class_3222 player(class_2168 source) {
        // method_9207 throws for a source that is not a player; the catch reports that and returns
        // null, and every caller then returns 0.
        try {
            return source.method_9207();
        } catch (Exception exception) {
            error(source, "[The Poke Isles] This command must be run by a player.");
            return null;
        }
    }

    private static void feedback(class_2168 source, String message) {
        feedback(source, class_2561.method_43470(message));
    }

    private static void feedback(class_2168 source, class_2561 message) {
        // The text is built once and returned by the supplier each time it is asked for.
        source.method_9226(() -> message, false);
    }

    private static void error(class_2168 source, String message) {
        // Sends the message through the source's error channel, not through feedback.
        source.method_9213(class_2561.method_43470(message));
    }
}
