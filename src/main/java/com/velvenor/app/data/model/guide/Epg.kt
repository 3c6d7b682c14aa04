/*
 * JSON guide reply with a nullable list of listings under epg_listings.
 */
package com.velvenor.app.data.model.guide

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Epg(@Json(name = "epg_listings") val epgListings: List<EpgListing>? = null)
