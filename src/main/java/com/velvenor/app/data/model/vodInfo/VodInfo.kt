/*
 * JSON details of one movie: descriptive info, plus the stream data that identifies the file to
 * play.
 */
package com.velvenor.app.data.model.vodInfo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodInfo(
    val info: Info? = null,
    @Json(name = "movie_data") val movieData: MovieData? = null
) {
    /**
     * rating and duration stay strings as sent. backdropPath may contain null entries as well as
     * being null itself.
     */
    @JsonClass(generateAdapter = true)
    data class Info(
        val name: String? = null,
        @Json(name = "movie_image") val movieImage: String? = null,
        @Json(name = "backdrop_path") val backdropPath: List<String?>? = null,
        @Json(name = "youtube_trailer") val youtubeTrailer: String? = null,
        val genre: String? = null,
        val plot: String? = null,
        val cast: String? = null,
        val director: String? = null,
        val releasedate: String? = null,
        val rating: String? = null,
        val duration: String? = null
    )

    /**
     * streamId and containerExtension correspond to the MoviesModel fields that getMovieStreamUrl
     * combines into a url.
     */
    @JsonClass(generateAdapter = true)
    data class MovieData(
        @Json(name = "stream_id") val streamId: Int? = null,
        val name: String? = null,
        @Json(name = "container_extension") val containerExtension: String? = null,
        @Json(name = "category_id") val categoryId: String? = null
    )
}
