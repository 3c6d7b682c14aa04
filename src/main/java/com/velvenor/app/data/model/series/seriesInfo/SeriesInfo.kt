/*
 * JSON details of one series: a season list, descriptive info, and episodes grouped in a map with
 * string keys, each mapping to an episode list. Every part is nullable, so a reply without
 * episodes parses with a null map.
 */
package com.velvenor.app.data.model.series.seriesInfo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.velvenor.app.data.model.series.EpisodeModel

@JsonClass(generateAdapter = true)
data class SeriesInfo(
    val seasons: List<Season>? = null,
    val info: Info? = null,
    val episodes: Map<String, List<EpisodeModel>>? = null
) {
    /**
     * One season's number, which defaults to 0 when absent, plus its name and cover.
     */
    @JsonClass(generateAdapter = true)
    data class Season(
        @Json(name = "season_number") val seasonNumber: Int = 0,
        val name: String? = null,
        val cover: String? = null
    )

    /**
     * Descriptive fields. backdropPath is a list of image references.
     */
    @JsonClass(generateAdapter = true)
    data class Info(
        val name: String? = null,
        val cover: String? = null,
        val plot: String? = null,
        val cast: String? = null,
        val director: String? = null,
        val genre: String? = null,
        val releaseDate: String? = null,
        val rating: String? = null,
        @Json(name = "backdrop_path") val backdropPath: List<String>? = null,
        @Json(name = "youtube_trailer") val youtubeTrailer: String? = null,
        @Json(name = "category_id") val categoryId: String? = null
    )
}
