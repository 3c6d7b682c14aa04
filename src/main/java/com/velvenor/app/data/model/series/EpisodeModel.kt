/*
 * Episode parsed from series info JSON and stored in Room. seriesId and season are the columns the
 * DAO filters on; playerTime, duration and lastWatched are what updateEpisode sets.
 */
package com.velvenor.app.data.model.series

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "episodes")
data class EpisodeModel(
    @PrimaryKey var id: Int = 0,
    @Json(name = "episode_num") var episodeNum: Int = 0,
    var title: String? = null,
    @Json(name = "container_extension") var containerExtension: String? = null,
    var season: Int = 0,
    var seriesId: Int = 0,
    var playerTime: Int = 0,
    var duration: Int = 0,
    var lastWatched: Long = 0
)
