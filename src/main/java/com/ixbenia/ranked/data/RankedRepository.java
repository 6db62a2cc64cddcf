/*
 * Keeps every player's ranked data, the season history and recent matches in memory. These are
 * persisted as players.json, seasons.json and matches.json in one directory. load() must succeed
 * before anything is written, because save() skips all writes until then. Every public method of
 * the repository except the constructor is synchronized on it, so reads and changes share one
 * lock. Ranks are derived by RankService from the rating and the config the supplier returns at
 * call time. Soft resets shrink ratings geometrically per elapsed interval. endSeason archives the
 * top 100, gives the leader the title and zeroes all ratings.
 */
package com.ixbenia.ranked.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbenia.ranked.config.RankedConfig;
import com.ixbenia.ranked.service.RankService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.slf4j.Logger;

public final class RankedRepository {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path directory;
    private final Path playersFile;
    private final Path seasonsFile;
    private final Path matchesFile;
    /**
     * Fetched on each use rather than cached, so ratings and ranks follow whatever config the
     * supplier returns at that moment.
     */
    private final Supplier<RankedConfig> config;
    private final RankService ranks;
    private final Logger logger;

    /**
     * Start as empty documents so calls made before or after a failed load() work on empty data
     * instead of hitting null.
     */
    private PlayersDocument players = new PlayersDocument();
    private SeasonData seasons = new SeasonData();
    private MatchesDocument matches = new MatchesDocument();
    /** Stays false after a failed load, so the empty state is never written over the stored files. */
    private boolean loaded;

    public RankedRepository(Path directory, Supplier<RankedConfig> config, RankService ranks, Logger logger) {
        this.directory = directory;
        this.playersFile = directory.resolve("players.json");
        this.seasonsFile = directory.resolve("seasons.json");
        this.matchesFile = directory.resolve("matches.json");
        this.config = config;
        this.ranks = ranks;
        this.logger = logger;
    }

    /**
     * Missing files yield empty documents, and null collections are replaced. Ranks are
     * recomputed, then everything is written back. On any exception the state resets to empty and
     * nothing is saved for the rest of the run, so the files on disk stay as they were.
     */
    public synchronized void load() {
        try {
            Files.createDirectories(directory);
            players = read(playersFile, PlayersDocument.class, new PlayersDocument());
            seasons = read(seasonsFile, SeasonData.class, new SeasonData());
            matches = read(matchesFile, MatchesDocument.class, new MatchesDocument());

            if (players.players == null) {
                players.players = new LinkedHashMap<>();
            }
            if (seasons.archives == null) {
                seasons.archives = new ArrayList<>();
            }
            if (seasons.softResets == null) {
                seasons.softResets = new ArrayList<>();
            }
            if (seasons.battleLordAwards == null) {
                seasons.battleLordAwards = new ArrayList<>();
            }
            // A missing season start is set to now, and the soft-reset anchor then falls back to
            // it, so the first soft reset is due one full interval after the first load.
            if (seasons.seasonStartedAt == 0L) {
                seasons.seasonStartedAt = System.currentTimeMillis();
            }
            if (seasons.lastSoftResetAt == 0L) {
                seasons.lastSoftResetAt = seasons.seasonStartedAt;
            }
            if (matches.matches == null) {
                matches.matches = new ArrayList<>();
            }
            // Running normalize on start relabels stored players when the configured rank bands
            // have changed.
            players.players.values().forEach(this::normalize);
            // Must be set before saveAll, since save() does nothing while loaded is false.
            loaded = true;
            saveAll();
        } catch (Exception exception) {
            logger.error("Failed to load ranked data; continuing with empty data", exception);
            players = new PlayersDocument();
            seasons = new SeasonData();
            matches = new MatchesDocument();
        }
    }

    public synchronized RankedPlayerData getOrCreate(UUID uuid, String name) {
        // Players are keyed by UUID string, and a new one starts at startingRating. A non-blank
        // name replaces the stored one, so name changes are followed. This method does not save:
        // changes reach disk only on a later save call.
        RankedPlayerData data = players.players.computeIfAbsent(uuid.toString(), ignored -> createPlayer(name));
        if (name != null && !name.isBlank()) {
            data.name = name;
        }
        normalize(data);
        return data;
    }

    public synchronized Optional<PlayerEntry> findByName(String name) {
        // The first match in the map's iteration order wins, so when two UUIDs share a name only
        // one is found. A null name matches nothing.
        return players.players.entrySet().stream()
                .filter(entry -> entry.getValue().name != null && entry.getValue().name.equalsIgnoreCase(name))
                .map(entry -> new PlayerEntry(UUID.fromString(entry.getKey()), entry.getValue()))
                .findFirst();
    }

    /**
     * Highest rating first; ties are broken by name ignoring case, a player stored without a name
     * last.
     */
    public synchronized List<PlayerEntry> top(int limit) {
        // Stream.limit throws IllegalArgumentException for a negative limit. endSeason calls this
        // with 100.
        return players.players.entrySet().stream()
                .map(entry -> new PlayerEntry(UUID.fromString(entry.getKey()), entry.getValue()))
                .sorted(Comparator.comparingInt((PlayerEntry entry) -> entry.data.rating).reversed()
                .thenComparing(entry -> entry.data.name, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)))
                .limit(limit)
                .toList();
    }

    public synchronized int playerCount() {
        return players.players.size();
    }

    public synchronized List<String> playerNames() {
        return players.players.values().stream()
                .map(data -> data.name)
                .filter(name -> name != null && !name.isBlank())
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    public synchronized SeasonData seasons() {
        // Returns the live SeasonData, not a copy. Changes made through it reach disk only with a
        // later saveSeasons or saveAll.
        return seasons;
    }

    public synchronized int ratedMatchesToday(UUID first, UUID second) {
        // Counts rated matches between the pair in either order whose endedAt falls on today's UTC
        // date. A match ending at 23:59 UTC stops counting at 00:00 UTC.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return (int) matches.matches.stream()
                .filter(record -> record.rated)
                .filter(record -> samePair(record.playerA, record.playerB, first, second))
                .filter(record -> Instant.ofEpochMilli(record.endedAt).atZone(ZoneOffset.UTC).toLocalDate().equals(today))
                .count();
    }

    public synchronized void addMatch(MatchRecord record) {
        // Only the newest 10,000 records are kept. The 10,001st add copies the last 10,000 into a
        // new list, dropping the oldest. Only matches.json is written.
        matches.matches.add(record);
        if (matches.matches.size() > 10000) {
            matches.matches = new ArrayList<>(matches.matches.subList(matches.matches.size() - 10000, matches.matches.size()));
        }
        saveMatches();
    }

    public synchronized SoftResetResult applyDueSoftResets() {
        RankedConfig current = config.get();
        // When soft resets are disabled or the reduction is 0, nothing changes and the anchor
        // stays where it is.
        if (!current.softResetEnabled || current.softResetReduction <= 0.0) {
            return SoftResetResult.none(seasons.currentSeason);
        }

        long now = System.currentTimeMillis();
        long interval = Duration.ofDays(current.softResetDays).toMillis();
        long anchor = seasons.lastSoftResetAt == 0L ? seasons.seasonStartedAt : seasons.lastSoftResetAt;
        // With neither the last reset nor the season start set, the clock starts now. This avoids
        // treating the whole span since the epoch as elapsed.
        if (anchor == 0L) {
            seasons.lastSoftResetAt = now;
            saveSeasons();
            return SoftResetResult.none(seasons.currentSeason);
        }

        long elapsed = now - anchor;
        if (elapsed < interval) {
            return SoftResetResult.none(seasons.currentSeason);
        }

        // Whole intervals elapsed. For example, with a 30-day interval and 75 days elapsed this
        // gives 2 periods, and a 0.20 reduction gives a multiplier of 0.8² = 0.64.
        long periodsLong = Math.max(1L, elapsed / interval);
        // Capped to int for the history record and result. The uncapped count still advances the
        // anchor below.
        int periods = periodsLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) periodsLong;
        double multiplier = Math.pow(1.0 - current.softResetReduction, periods);
        int affectedPlayers = 0;
        int pointsRemoved = 0;

        for (RankedPlayerData data : players.players.values()) {
            int before = data.rating;
            // The product is floored and held at minimumRating or above. For example, 1234 × 0.64
            // = 789.76 becomes 789, and with a minimum of 0 a rating of 1 at 0.8 becomes 0.
            int after = Math.max(current.minimumRating, (int) Math.floor(before * multiplier));
            data.rating = after;
            data.rank = ranks.rankFor(data.rating, current);
            if (after != before) {
                affectedPlayers++;
                pointsRemoved += before - after;
                data.lastUpdated = now;
            }
        }

        // The anchor moves by whole intervals from the old anchor rather than to now, so the
        // leftover time carries over. With 75 days into a 30-day cycle, the anchor moves 60 days
        // and the next reset is due 15 days later.
        seasons.lastSoftResetAt = anchor + (periodsLong * interval);
        SeasonData.SoftResetRecord record = new SeasonData.SoftResetRecord();
        record.season = seasons.currentSeason;
        record.resetAt = now;
        record.periods = periods;
        record.reduction = current.softResetReduction;
        record.affectedPlayers = affectedPlayers;
        record.pointsRemoved = pointsRemoved;
        seasons.softResets.add(record);
        // Only the latest 100 soft-reset records are kept.
        if (seasons.softResets.size() > 100) {
            seasons.softResets = new ArrayList<>(seasons.softResets.subList(seasons.softResets.size() - 100, seasons.softResets.size()));
        }
        saveAll();
        return new SoftResetResult(true, seasons.currentSeason, periods, affectedPlayers, pointsRemoved, current.softResetReduction);
    }

    public synchronized SeasonResetResult endSeason() {
        RankedConfig current = config.get();
        long now = System.currentTimeMillis();
        // Standings are taken before ratings are cleared, and the first entry is the champion.
        // With no players the archive has no champion and no title is given, but the season still
        // advances.
        List<PlayerEntry> standings = top(100);
        Optional<PlayerEntry> champion = standings.stream().findFirst();

        SeasonData.SeasonArchive archive = new SeasonData.SeasonArchive();
        archive.season = seasons.currentSeason;
        archive.startedAt = seasons.seasonStartedAt;
        archive.endedAt = now;
        champion.ifPresent(entry -> {
            archive.champion = entry.uuid;
            archive.championName = entry.data.name;
        });

        // Each standing copies the values, so the archive keeps this season's numbers after the
        // reset below.
        for (PlayerEntry entry : standings) {
            SeasonData.SeasonStanding standing = new SeasonData.SeasonStanding();
            standing.player = entry.uuid;
            standing.name = entry.data.name;
            standing.rating = entry.data.rating;
            standing.rank = entry.data.rank;
            standing.wins = entry.data.seasonWins;
            standing.losses = entry.data.seasonLosses;
            archive.standings.add(standing);
        }

        seasons.archives.add(archive);
        // The title is given before the reset loop, and resetSeasonStats does not touch the title
        // fields, so the champion carries the title into the new season.
        champion.ifPresent(championEntry -> awardBattleLord(championEntry, archive.season, now));
        seasons.currentSeason++;
        seasons.seasonStartedAt = now;
        // The soft-reset anchor restarts with the season, so the next soft reset is one full
        // interval away.
        seasons.lastSoftResetAt = now;
        players.players.values().forEach(data -> {
            // Every rating returns to 0, not to startingRating, and the rank is recomputed for 0.
            // bestRating and bestRank are kept.
            data.rating = 0;
            data.rank = ranks.rankFor(0, current);
            data.resetSeasonStats();
        });
        saveAll();
        return new SeasonResetResult(archive.season, seasons.currentSeason,
                champion.map(entry -> new ChampionAward(entry.uuid, entry.data.name)));
    }

    public synchronized void saveAll() {
        save(playersFile, players);
        save(seasonsFile, seasons);
        save(matchesFile, matches);
    }

    public synchronized void savePlayers() {
        save(playersFile, players);
    }

    public synchronized void saveSeasons() {
        save(seasonsFile, seasons);
    }

    private void saveMatches() {
        save(matchesFile, matches);
    }

    private RankedPlayerData createPlayer(String name) {
        RankedConfig config = this.config.get();
        RankedPlayerData data = new RankedPlayerData();
        data.name = name;
        data.rating = config.startingRating;
        data.rank = ranks.rankFor(data.rating, config);
        // Best values start at the starting rating and rank, so best never reads below current for
        // a new player.
        data.bestRating = data.rating;
        data.bestRank = data.rank;
        data.lastUpdated = System.currentTimeMillis();
        return data;
    }

    private void normalize(RankedPlayerData data) {
        RankedConfig config = this.config.get();
        data.rank = ranks.rankFor(data.rating, config);
        // bestRating only rises: a stored best of 500 with a rating of 620 becomes 620. bestRank
        // is then recomputed from it, so a changed ladder relabels it too.
        data.bestRating = Math.max(data.bestRating, data.rating);
        data.bestRank = ranks.rankFor(data.bestRating, config);
    }

    /**
     * Marks the title on the player, records the current holder in SeasonData, and appends an
     * entry to the award history.
     */
    private void awardBattleLord(PlayerEntry entry, int season, long now) {
        entry.data.battleLordTitle = true;
        entry.data.battleLordSeason = season;
        entry.data.battleLordAwardedAt = now;
        entry.data.lastUpdated = now;
        seasons.currentBattleLord = entry.uuid;
        seasons.currentBattleLordName = entry.data.name;
        seasons.currentBattleLordSeason = season;
        seasons.currentBattleLordAwardedAt = now;
        SeasonData.BattleLordAward award = new SeasonData.BattleLordAward();
        award.season = season;
        award.player = entry.uuid;
        award.name = entry.data.name;
        award.awardedAt = now;
        seasons.battleLordAwards.add(award);
    }

    /**
     * A missing file, or JSON that Gson maps to null such as an empty file, returns the fallback.
     * Malformed JSON throws, and load() catches it.
     */
    private <T> T read(Path path, Class<T> type, T fallback) throws IOException {
        if (!Files.exists(path)) {
            return fallback;
        }
        T value = gson.fromJson(Files.readString(path), type);
        return value == null ? fallback : value;
    }

    /**
     * Uses the same temp-file-then-move scheme as the config. IO errors are logged, not thrown, so
     * callers are not told about a failed save. Nothing is written after a failed load.
     */
    private void save(Path path, Object value) {
        if (!loaded) {
            return;
        }
        try {
            Files.createDirectories(directory);
            // The .tmp file sits next to the target, so the move stays within one directory on the
            // same filesystem.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, gson.toJson(value));
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                // Used when the atomic move is refused. The plain move still replaces the existing
                // file.
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            logger.error("Failed to save {}", path, exception);
        }
    }

    /**
     * Order-independent: the pair (A, B) matches a record stored as A versus B or as B versus A.
     */
    private static boolean samePair(UUID playerA, UUID playerB, UUID first, UUID second) {
        return (playerA.equals(first) && playerB.equals(second))
                || (playerA.equals(second) && playerB.equals(first));
    }

    /**
     * Holds the same data object stored in the map, so changes made through it change the
     * repository's state.
     */
    public record PlayerEntry(UUID uuid, RankedPlayerData data) {
    }

    public record SoftResetResult(boolean applied, int season, int periods, int affectedPlayers, int pointsRemoved, double reduction) {
        public static SoftResetResult none(int season) {
            return new SoftResetResult(false, season, 0, 0, 0, 0.0);
        }
    }

    public record SeasonResetResult(int endedSeason, int newSeason, Optional<ChampionAward> champion) {
    }

    public record ChampionAward(UUID uuid, String name) {
    }

    /**
     * Wrapper that gives players.json an object with a players map keyed by UUID string.
     */
    private static final class PlayersDocument {
        Map<String, RankedPlayerData> players = new LinkedHashMap<>();
    }

    private static final class MatchesDocument {
        List<MatchRecord> matches = new ArrayList<>();
    }
}
