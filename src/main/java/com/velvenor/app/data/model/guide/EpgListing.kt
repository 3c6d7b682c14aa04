/*
 * JSON guide entry. Its start and stop stamps are epoch-second strings that are shifted by an hour
 * offset when read.
 */
package com.velvenor.app.data.model.guide

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpgListing(
    val id: String? = null,
    val title: String = "",
    val description: String = "",
    val start: String? = null,
    val end: String? = null,
    @Json(name = "start_timestamp") val startTs: String = "0",
    @Json(name = "stop_timestamp") val stopTs: String = "0",
    @Json(name = "has_archive") val hasArchive: Int = 0
) {
    /** Epoch seconds, shifted by the guide offset setting (hours). */
    fun getStartTimestamp(epgHours: Int): String = (startTs.toLong() + epgHours * 3600L).toString()
    /**
     * Example: stopTs "7200" with epgHours 2 gives 7200 + 7200 = "14400". A non-numeric stamp
     * throws NumberFormatException.
     */
    fun getStopTimestamp(epgHours: Int): String = (stopTs.toLong() + epgHours * 3600L).toString()
}
