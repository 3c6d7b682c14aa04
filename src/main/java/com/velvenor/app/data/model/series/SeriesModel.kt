/*
 * Series from the server list, stored in Room. It also holds favourite, favourite category,
 * selected season and episode, and lastWatched columns, which the DAO's update queries change.
 */
package com.velvenor.app.data.model.series

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * seriesId is the primary key, so an insert with a known id replaces the whole stored row.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "series")
data class SeriesModel(
    @PrimaryKey @Json(name = "series_id") var seriesId: Int = 0,
    var num: Int? = null,
    var name: String? = null,
    var cover: String? = null,
    var plot: String? = null,
    var cast: String? = null,
    var director: String? = null,
    var genre: String? = null,
    var releaseDate: String? = null,
    @Json(name = "last_modified") var lastModified: String? = null,
    var rating: String? = null,
    @Json(name = "youtube_trailer") var youtubeTrailer: String? = null,
    @Json(name = "category_id") var categoryId: String? = null,
    var favorite: Int = 0,
    var fav_cat_id: Int = 0,
    var selectedSeason: Int = 0,
    var selectedEpisod: Int = 0,
    var lastWatched: Long = 0
) {
    /**
     * Room ignores this constructor. It builds a series with only its id, and a null id becomes 0.
     */
    @Ignore
    constructor(seriesId: Int?) : this(seriesId = seriesId ?: 0)
}
