/*
 * JSON favourites reply with one list of ids per content type; a missing key leaves that list
 * null.
 */
package com.velvenor.app.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavouriteModel(val favlist: FavList? = null) {
    @JsonClass(generateAdapter = true)
    data class FavList(
        val live: List<String>? = null,
        val movie: List<String>? = null,
        val series: List<String>? = null
    )
}
