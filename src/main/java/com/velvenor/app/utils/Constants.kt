/*
 * Collects the server endpoints, the encoding used for request values and the fixed codes the app
 * sends. Every address is rebuilt from the velvenor.server system property each time it is read,
 * so changing that property redirects all calls without a restart.
 */
package com.velvenor.app.utils

import android.util.Base64

object Constants {
    /** The provider's address: the one setting `velvenor.server`, read on each use. */
    private val server: String get() = System.getProperty("velvenor.server", "http://localhost:8080")!!
    val base: String get() = "$server/api.php"
    val favouritesUrl: String get() = "$server/favourites.php"
    val trailerUrl: String get() = "$server/trailer.php"
    val settingsUrl: String get() = "$server/settings.php"
    val filterUrl: String get() = "$server/filter.php"

    /** The protocol's encoding of request values: Base64 of the UTF-8 bytes; null gives "". */
    fun encodeValue(value: String?): String =
        if (value == null) "" else Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /**
     * The number sent for the device kind; getDeviceType returns one of these values.
     */
    enum class DeviceType(val value: Int) { Phone(0), Tv(1) }

    enum class DeviceTypeName(val value: String) { Phone("phone"), Tv("tv") }

    enum class FilterType { GENRE, YEAR, COUNTRY, RATING, TITLE, TIME, PLAYLIST }

    /**
     * The action string each endpoint call names.
     */
    enum class ApiActions(val value: String) {
        LiveCategories("get_live_categories"),
        LiveStreams("get_live_streams"),
        VodCategories("get_vod_categories"),
        VodStreams("get_vod_streams"),
        VodInfo("get_vod_info"),
        SeriesCategories("get_series_categories"),
        Series("get_series"),
        SeriesInfo("get_series_info"),
        LiveChannelsInfoTable("get_simple_data_table"),
        LastUpdates("get_last_updates")
    }
}
