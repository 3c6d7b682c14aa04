package com.velvenor.app.data.model.live

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "channels")
data class ChannelModel(
    @PrimaryKey @Json(name = "stream_id") var streamId: Int = 0,
    var num: Int? = null,
    var name: String? = null,
    @Json(name = "stream_icon") var streamIcon: String? = null,
    @Json(name = "category_id") var categoryId: String = "",
    @Json(name = "tv_archive") var tvArchive: Int = 0,
    @Json(name = "is_radio") var radio: Int = 0,
    var favorite: Int = 0,
    var lastWatched: Long = 0
) {
    // A channel is its stream id: LiveZalPlayer finds the playing one with indexOf in lists re-read
    // from the database, where favorite and lastWatched change.
    override fun equals(other: Any?) = other is ChannelModel && other.streamId == streamId
    override fun hashCode() = streamId

    fun getChannelStreamUrl(url: String, userName: String, password: String): String =
        "$url/live/$userName/$password/$streamId.ts"
}
