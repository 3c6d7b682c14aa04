/*
 * Movie from the server list, stored in Room. It also holds favourite, favourite category,
 * playerTime, duration and lastWatched columns, which the DAO's update queries set.
 */
package com.velvenor.app.data.model.movie

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "movies")
data class MoviesModel(
    @PrimaryKey @Json(name = "stream_id") var streamId: Int = 0,
    var num: Int? = null,
    var name: String? = null,
    @Json(name = "stream_icon") var streamIcon: String? = null,
    var rating: String? = null,
    @Json(name = "category_id") var categoryId: String? = null,
    @Json(name = "container_extension") var containerExtension: String? = null,
    var genre: String? = null,
    var year: String? = null,
    var country: String? = null,
    var added: String? = null,
    var favorite: Int = 0,
    var fav_cat_id: Int = 0,
    var playerTime: Int = 0,
    var duration: Int = 0,
    var lastWatched: Long = 0
) {
    /**
     * Room ignores this constructor. It builds a movie with only its id, and a null id becomes 0.
     */
    @Ignore
    constructor(streamId: Int?) : this(streamId = streamId ?: 0)

    /**
     * Builds url/movie/user/pass/id.ext and uses mp4 when no extension was sent. For example, id
     * 42 with extension mkv ends in "/42.mkv".
     */
    fun getMovieStreamUrl(url: String, userName: String, password: String): String? =
        "$url/movie/$userName/$password/$streamId.${containerExtension ?: "mp4"}"
}
