/*
 * Series category parsed from JSON and stored in Room. isLocked is 1 for a locked category, as the
 * DAO's lock queries test.
 */
package com.velvenor.app.data.model.series

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "series_categories")
data class SeriesCategoriesModel(
    @PrimaryKey @Json(name = "category_id") var categoryId: String = "",
    @Json(name = "category_name") var categoryName: String = "",
    @JvmField var isLocked: Int = 0
)
