package com.velvenor.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** type: 1 = movie, 2 = series. */
@JsonClass(generateAdapter = true)
@Entity(tableName = "last_updates")
data class LastUpdateModel(
    var type: Int = 0,
    var name: String? = null,
    @Json(name = "stream_icon") var streamIcon: String? = null,
    var url: String? = null,
    @PrimaryKey(autoGenerate = true) var id: Int = 0
)
