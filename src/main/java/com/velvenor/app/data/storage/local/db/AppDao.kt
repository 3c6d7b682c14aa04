/*
 * Room data access for every table: categories, channels, movies, series, episodes, favourite
 * categories and last updates. Queries returning LiveData run on Room's executor and re-emit
 * whenever their tables change. Plain List and row methods block the calling thread. Inserts of
 * server lists use REPLACE, which deletes and rewrites whole rows, so local columns such as
 * favorite, lastWatched or the lock flags take whatever the passed objects carry. Narrow UPDATE
 * queries change those local columns without touching server fields.
 */
package com.velvenor.app.data.storage.local.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.data.model.LockCategoriesModel
import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.data.model.favorite.FavoriteItem
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.live.LiveCategoriesModel
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesCategoriesModel
import com.velvenor.app.data.model.series.SeriesModel

/** Single-row queries give null when nothing matches, whatever their declared type. */
@Dao
abstract class AppDao {

    // Live categories
    @Query("SELECT * FROM live_categories")
    abstract fun getAllCategories(): LiveData<List<LiveCategoriesModel>>

    /**
     * Null when no category has this id. A null id matches nothing, since = NULL is never true in
     * SQL.
     */
    @Query("SELECT * FROM live_categories WHERE categoryId = :id")
    abstract fun getLiveCategoryById(id: String?): LiveCategoriesModel?

    @Query("SELECT categoryId FROM live_categories WHERE locked = 1")
    abstract fun getLockedLiveCategoryIds(): List<String>

    /**
     * Matches the row by categoryId and rewrites every column, including locked, from the passed
     * object. Without a matching row nothing changes.
     */
    @Update
    abstract fun updateLiveCategory(category: LiveCategoriesModel)

    /**
     * A category already present is deleted and reinserted. Its locked value therefore becomes the
     * one in the new object, which is 0 for JSON that lacks the key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLiveCategories(list: List<LiveCategoriesModel>)

    // Channels
    @Query("SELECT * FROM channels WHERE favorite = 1 ORDER BY num")
    abstract fun getFavoriteChannels(): LiveData<List<ChannelModel>>

    /**
     * Channels that share a num have no defined order among themselves.
     */
    @Query("SELECT * FROM channels ORDER BY num")
    abstract fun getAllChannels(): LiveData<List<ChannelModel>>

    /**
     * Returns only rows whose radio flag, parsed from is_radio, is exactly 1.
     */
    @Query("SELECT * FROM channels WHERE radio = 1 ORDER BY num")
    abstract fun getRadioChannels(): LiveData<List<ChannelModel>>

    /**
     * LiveData counterpart of getListChannelsByCategoryId. It re-emits on any change to channels.
     */
    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY num")
    abstract fun getChannelsByCategoryId(categoryId: String): LiveData<List<ChannelModel>>

    /**
     * Same rows as getFavoriteChannels, but read once on the calling thread.
     */
    @Query("SELECT * FROM channels WHERE favorite = 1 ORDER BY num")
    abstract fun getFavoriteList(): List<ChannelModel>

    /**
     * Reads the whole channel table in one call, so its cost grows with the channel count.
     */
    @Query("SELECT * FROM channels ORDER BY num")
    abstract fun getAllChannelsForChannelNumberSearch(): List<ChannelModel>

    /**
     * Returns only channels watched at least once, most recent first. updateLiveWatchHistoryList
     * sets the time compared here.
     */
    @Query("SELECT * FROM channels WHERE lastWatched > 0 ORDER BY lastWatched DESC")
    abstract fun getLiveWatchHistoryList(): List<ChannelModel>

    /**
     * A null categoryId gives an empty list, because categoryId = NULL matches no row.
     */
    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY num")
    abstract fun getListChannelsByCategoryId(categoryId: String?): List<ChannelModel>

    /**
     * Changes nothing when no channel has this streamId. Setting time to 0 drops the channel from
     * getLiveWatchHistoryList.
     */
    @Query("UPDATE channels SET lastWatched = :time WHERE streamId = :streamId")
    abstract fun updateLiveWatchHistoryList(streamId: Int, time: Long)

    /**
     * When several channels share a num, LIMIT 1 returns one of them without a defined choice.
     */
    @Query("SELECT * FROM channels WHERE num = :num LIMIT 1")
    abstract fun getChannelsForChannelNumberSearch(num: Int): ChannelModel

    /**
     * streamId is the primary key, so at most one row matches.
     */
    @Query("SELECT * FROM channels WHERE streamId = :streamId")
    abstract fun getChannelByStreamId(streamId: Int): ChannelModel

    /**
     * SQLite LIKE ignores ASCII case, so "news" finds "BBC News". A % or _ inside text acts as a
     * wildcard.
     */
    @Query("SELECT * FROM channels WHERE name LIKE '%' || :text || '%' ORDER BY num")
    abstract fun searchChannels(text: String): LiveData<List<ChannelModel>>

    /**
     * Rewrites every column of the row with this streamId, so a stale field in the object
     * overwrites the stored value.
     */
    @Update
    abstract fun updateChannel(channel: ChannelModel)

    /**
     * REPLACE on a known streamId resets favorite and lastWatched to the values in the new
     * objects.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChannels(list: List<ChannelModel>)

    // Movies
    @Query("SELECT * FROM movie_categories")
    abstract fun getMoviesCategories(): LiveData<List<MoviesCategoriesModel>>

    /**
     * Ids of locked movie categories, read once on the calling thread.
     */
    @Query("SELECT categoryId FROM movie_categories WHERE isLocked = 1")
    abstract fun getLockedMoviesCategoryIds(): List<String>

    /**
     * Same REPLACE rule as live categories: a reinserted category takes the new object's isLocked.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMoviesCategories(list: List<MoviesCategoriesModel>)

    /**
     * Null when no movie has this streamId.
     */
    @Query("SELECT * FROM movies WHERE streamId = :streamId")
    abstract fun getMovieById(streamId: Int): MoviesModel?

    @Query("SELECT * FROM movies ORDER BY num")
    abstract fun getAllMovies(): List<MoviesModel>

    /**
     * With no ORDER BY, rows come back in whatever order SQLite reads them.
     */
    @Query("SELECT * FROM movies WHERE categoryId = :categoryId")
    abstract fun getMoviesListByCategory(categoryId: String): List<MoviesModel>

    /**
     * Tests favorite = 1 whatever the fav_cat_id; getFavoriteList is the query that splits
     * favourites by category.
     */
    @Query("SELECT * FROM movies WHERE favorite = 1 ORDER BY num")
    abstract fun getFavoriteMovies(): LiveData<List<MoviesModel>>

    /**
     * Same LIKE matching as searchChannels.
     */
    @Query("SELECT * FROM movies WHERE name LIKE '%' || :text || '%' ORDER BY num")
    abstract fun searchMovies(text: String): LiveData<List<MoviesModel>>

    /**
     * Null filter values match every movie. sort is one of the values of MoviesViewModel.getMoveFilterValues
     * for TITLE, TIME or PLAYLIST; other values keep the server order.
     */
    @Query(
        "SELECT * FROM movies WHERE (:withoutCategory OR categoryId = :categoryId)" +
                " AND (:genre IS NULL OR genre LIKE '%' || :genre || '%') AND (:year IS NULL OR year = :year)" +
                " AND (:country IS NULL OR country = :country)" +
                " AND (:rating IS NULL OR CAST(rating AS REAL) >= CAST(:rating AS REAL)) ORDER BY" +
                " CASE WHEN :sort = 'A To Z' THEN name END ASC, CASE WHEN :sort = 'Z To A' THEN name END DESC," +
                " CASE WHEN :sort = 'Newest' THEN CAST(added AS INTEGER) END DESC," +
                " CASE WHEN :sort = 'Oldest' THEN CAST(added AS INTEGER) END ASC," +
                " CASE WHEN :sort = 'Playlist Newest' THEN num END DESC," +
                " CASE WHEN :sort = 'Playlist Oldest' THEN num END ASC, num"
    )
    /**
     * Room binds withoutCategory as 1 or 0, so true skips the category test. For example, genre
     * "Drama" keeps "Action, Drama"; rating "7" keeps "7.5" and drops "6.9", and ratings that are
     * not numbers cast to 0. For sort "A To Z" only the first CASE yields a value; the others are
     * NULL on every row and change nothing, and num breaks ties. Newest and Oldest compare added
     * as integers.
     */
    abstract fun getFilteredMovies(
        categoryId: String?, withoutCategory: Boolean, genre: String?, year: String?,
        country: String?, rating: String?, sort: String?
    ): LiveData<List<MoviesModel>>

    /**
     * Ordered by num, unlike getMoviesListByCategory.
     */
    @Query("SELECT * FROM movies WHERE categoryId = :categoryId ORDER BY num")
    abstract fun getMoviesByCategory(categoryId: String): LiveData<List<MoviesModel>>

    /**
     * Returns distinct genre strings exactly as stored, so "Action, Drama" is a single choice.
     * Null and empty genres are left out, and the category rule matches getFilteredMovies.
     */
    @Query("SELECT DISTINCT genre FROM movies WHERE (:withoutCategory OR categoryId = :categoryId) AND genre IS NOT NULL AND genre != '' ORDER BY genre")
    abstract fun getMoveGenreValues(categoryId: String?, withoutCategory: Boolean): List<String>

    /**
     * Sorted as text, descending. For four-digit years this is the same as numeric order.
     */
    @Query("SELECT DISTINCT year FROM movies WHERE (:withoutCategory OR categoryId = :categoryId) AND year IS NOT NULL AND year != '' ORDER BY year DESC")
    abstract fun getMoveYearValues(categoryId: String?, withoutCategory: Boolean): List<String>

    /**
     * Uses the same category rule and sorts countries alphabetically.
     */
    @Query("SELECT DISTINCT country FROM movies WHERE (:withoutCategory OR categoryId = :categoryId) AND country IS NOT NULL AND country != '' ORDER BY country")
    abstract fun getMoveCountryValues(categoryId: String?, withoutCategory: Boolean): List<String>

    /**
     * Sorted numerically, so "10" comes before "8.5"; text order would reverse them.
     */
    @Query("SELECT DISTINCT rating FROM movies WHERE (:withoutCategory OR categoryId = :categoryId) AND rating IS NOT NULL AND rating != '' ORDER BY CAST(rating AS REAL) DESC")
    abstract fun getMoveRatingValues(categoryId: String?, withoutCategory: Boolean): List<String>

    /**
     * Leaves fav_cat_id unchanged, so a movie favourited again returns to its earlier category.
     */
    @Query("UPDATE movies SET favorite = :favorite WHERE streamId = :streamId")
    abstract fun updateFavoriteMovie(streamId: Int, favorite: Int)

    /**
     * Sets the flag together with the category that getFavoriteList compares against catId.
     */
    @Query("UPDATE movies SET favorite = :favorite, fav_cat_id = :favCatId WHERE streamId = :streamId")
    abstract fun updateMoviesFavCat(streamId: Int, favorite: Int, favCatId: Int)

    /**
     * Stores position, duration and watch time in one statement. Without a matching row nothing
     * changes.
     */
    @Query("UPDATE movies SET playerTime = :playerTime, duration = :duration, lastWatched = :time WHERE streamId = :streamId")
    abstract fun updateMovie(streamId: Int, playerTime: Int, duration: Int, time: Long)

    /**
     * REPLACE resets favorite, fav_cat_id, playerTime, duration and lastWatched to the passed
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMovies(list: List<MoviesModel>)

    // Series
    @Query("SELECT * FROM series_categories")
    abstract fun getSeriesCategories(): LiveData<List<SeriesCategoriesModel>>

    /**
     * Ids of locked series categories, read once on the calling thread.
     */
    @Query("SELECT categoryId FROM series_categories WHERE isLocked = 1")
    abstract fun getLockedSeriesCategoryIds(): List<String>

    /**
     * A reinserted category takes the new object's isLocked.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSeriesCategories(list: List<SeriesCategoriesModel>)

    /**
     * LiveData list ordered by num.
     */
    @Query("SELECT * FROM series WHERE categoryId = :categoryId ORDER BY num")
    abstract fun getSeriesByCategory(categoryId: String): LiveData<List<SeriesModel>>

    /**
     * Unordered one-shot read.
     */
    @Query("SELECT * FROM series WHERE categoryId = :categoryId")
    abstract fun getSeriesListByCategory(categoryId: String): List<SeriesModel>

    /**
     * Tests favorite = 1 whatever the fav_cat_id, like getFavoriteMovies.
     */
    @Query("SELECT * FROM series WHERE favorite = 1 ORDER BY num")
    abstract fun getFavoriteSeries(): LiveData<List<SeriesModel>>

    /**
     * Same LIKE matching as searchChannels.
     */
    @Query("SELECT * FROM series WHERE name LIKE '%' || :text || '%' ORDER BY num")
    abstract fun searchSeries(text: String): LiveData<List<SeriesModel>>

    /**
     * Null when no series has this id.
     */
    @Query("SELECT * FROM series WHERE seriesId = :seriesId")
    abstract fun getSeriesById(seriesId: Int): SeriesModel?

    @Query("SELECT * FROM series WHERE seriesId = :seriesId")
    abstract fun getSeriesByIdLiveData(seriesId: Int): LiveData<SeriesModel?>

    /**
     * Leaves fav_cat_id unchanged.
     */
    @Query("UPDATE series SET favorite = :favorite WHERE seriesId = :seriesId")
    abstract fun updateFavoriteSeries(seriesId: Int, favorite: Int)

    /**
     * Sets the flag and the favourite category together.
     */
    @Query("UPDATE series SET favorite = :favorite, fav_cat_id = :favCatId WHERE seriesId = :seriesId")
    abstract fun updateSeriesFavCat(seriesId: Int, favorite: Int, favCatId: Int)

    /**
     * Records the chosen episode and the watch time, and leaves selectedSeason as it was.
     */
    @Query("UPDATE series SET selectedEpisod = :selectedEpisode, lastWatched = :time WHERE seriesId = :seriesId")
    abstract fun updateSeries(seriesId: Int, selectedEpisode: Int, time: Long)

    /**
     * Sets season and episode without touching lastWatched, so the series keeps its place in the
     * watch order.
     */
    @Query("UPDATE series SET selectedSeason = :season, selectedEpisod = :episode WHERE seriesId = :seriesId")
    abstract fun updateSeriesSelectedEpisode(seriesId: Int, season: Int, episode: Int)

    /**
     * REPLACE resets favorite, fav_cat_id, selectedSeason, selectedEpisod and lastWatched to the
     * passed values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSeries(list: List<SeriesModel>)

    // Episodes
    @Query("SELECT * FROM episodes WHERE seriesId = :seriesId AND season = :season ORDER BY episodeNum")
    abstract fun getEpisodesBySeasonPlayer(seriesId: Int, season: Int): List<EpisodeModel>

    /**
     * LiveData form of getEpisodesBySeasonPlayer.
     */
    @Query("SELECT * FROM episodes WHERE seriesId = :seriesId AND season = :season ORDER BY episodeNum")
    abstract fun getEpisodesBySeason(seriesId: Int, season: Int): LiveData<List<EpisodeModel>>

    /**
     * The whole series, ordered by season and then by episode.
     */
    @Query("SELECT * FROM episodes WHERE seriesId = :seriesId ORDER BY season, episodeNum")
    abstract fun getEpisodesBySeries(seriesId: Int): LiveData<List<EpisodeModel>>

    /**
     * Unordered one-shot read of every episode in the series.
     */
    @Query("SELECT * FROM episodes WHERE seriesId = :seriesId")
    abstract fun getEpisodesListBySeries(seriesId: Int): List<EpisodeModel>

    /**
     * Lists each season number once, ascending. Seasons with no stored episode do not appear.
     */
    @Query("SELECT DISTINCT season FROM episodes WHERE seriesId = :seriesId ORDER BY season")
    abstract fun getSeasons(seriesId: Int): LiveData<List<Int>>

    /**
     * Stores position, duration and watch time for the episode with this id. Without a matching
     * row nothing changes.
     */
    @Query("UPDATE episodes SET playerTime = :playerTime, duration = :duration, lastWatched = :time WHERE id = :id")
    abstract fun updateEpisode(id: Int, playerTime: Int, duration: Int, time: Long)

    /**
     * REPLACE rewrites playerTime, duration and lastWatched for episode ids already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEpisodes(list: List<EpisodeModel>)

    // Favourites
    @Query("SELECT * FROM favorite_categories WHERE type = :type ORDER BY categoryId")
    abstract fun getFavoriteCategory(type: String): LiveData<List<FavoriteCategory>>

    /**
     * With categoryId 0, Room generates the key. A second category with the same name and type
     * hits the unique index and is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertFavoriteCategory(category: FavoriteCategory)

    /**
     * Favourites of one type in favourite category catId. Live favourites have no category; movies
     * and series without a known category belong to the type's first category.
     */
    @Query(
        "SELECT CAST(streamId AS TEXT) AS id, 'live' AS type, name, streamIcon AS img FROM channels" +
                " WHERE favorite = 1 AND :type = 'live'" +
                " UNION ALL SELECT CAST(streamId AS TEXT) AS id, 'movie' AS type, name, streamIcon AS img FROM movies" +
                " WHERE favorite = 1 AND :type = 'movie' AND (fav_cat_id = :catId OR (fav_cat_id NOT IN" +
                " (SELECT categoryId FROM favorite_categories WHERE type = 'movie') AND :catId =" +
                " (SELECT MIN(categoryId) FROM favorite_categories WHERE type = 'movie')))" +
                " UNION ALL SELECT CAST(seriesId AS TEXT) AS id, 'series' AS type, name, cover AS img FROM series" +
                " WHERE favorite = 1 AND :type = 'series' AND (fav_cat_id = :catId OR (fav_cat_id NOT IN" +
                " (SELECT categoryId FROM favorite_categories WHERE type = 'series') AND :catId =" +
                " (SELECT MIN(categoryId) FROM favorite_categories WHERE type = 'series')))"
    )
    /**
     * Example: movie categories 3 and 5 exist. A favourite movie with fav_cat_id 0 belongs to
     * neither, so it appears only when catId is 3, the lowest; a movie with fav_cat_id 5 appears
     * only under 5. With no movie categories, MIN is NULL and uncategorised favourites appear
     * nowhere. A null or unknown type matches no branch and gives an empty list.
     */
    abstract fun getFavoriteList(type: String?, catId: Int): LiveData<List<FavoriteItem>>

    // Last updates (type 1 = movie, 2 = series)
    @Query("SELECT * FROM last_updates WHERE type = :type ORDER BY id")
    abstract fun getLastUpdateByType(type: Int): LiveData<List<LastUpdateModel>>

    /**
     * Removes the rows of both types.
     */
    @Query("DELETE FROM last_updates")
    abstract fun clearLastUpdates()

    /**
     * Rows with id 0 get a generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLastUpdates(list: List<LastUpdateModel>)

    @Transaction
    open fun replaceLastUpdates(list: List<LastUpdateModel>) {
        // Clears both types, so the list must carry the movie and series rows together.
        clearLastUpdates()
        // Runs in the same transaction as the delete. If the insert fails, the delete rolls back,
        // and observers see one change rather than an empty table.
        insertLastUpdates(list)
    }

    // Lock categories; type is "live", "movie" or "series"
    @Query(
        "SELECT categoryId, categoryName, locked AS isLocked, 'live' AS type FROM live_categories WHERE :type = 'live'" +
                " UNION ALL SELECT categoryId, categoryName, isLocked, 'movie' AS type FROM movie_categories WHERE :type = 'movie'" +
                " UNION ALL SELECT categoryId, categoryName, isLocked, 'series' AS type FROM series_categories WHERE :type = 'series'"
    )
    /**
     * The live branch aliases locked to isLocked, so every branch fills LockCategoriesModel the
     * same way. Any other type gives an empty list.
     */
    abstract fun getLockCategories(type: String): LiveData<List<LockCategoriesModel>>

    /**
     * Changes nothing when the id is unknown.
     */
    @Query("UPDATE live_categories SET locked = :locked WHERE categoryId = :categoryId")
    abstract fun updateLiveCategoryLock(categoryId: String, locked: Int)

    /**
     * Writes isLocked, the movie table's name for the flag.
     */
    @Query("UPDATE movie_categories SET isLocked = :locked WHERE categoryId = :categoryId")
    abstract fun updateMoviesCategoryLock(categoryId: String, locked: Int)

    /**
     * Writes isLocked, the series table's name for the flag.
     */
    @Query("UPDATE series_categories SET isLocked = :locked WHERE categoryId = :categoryId")
    abstract fun updateSeriesCategoryLock(categoryId: String, locked: Int)

    fun updateLockCategory(type: String, categoryId: String, locked: Int) {
        // Any other type string changes nothing and raises no error.
        when (type) {
            "live" -> updateLiveCategoryLock(categoryId, locked)
            "movie" -> updateMoviesCategoryLock(categoryId, locked)
            "series" -> updateSeriesCategoryLock(categoryId, locked)
        }
    }
}
