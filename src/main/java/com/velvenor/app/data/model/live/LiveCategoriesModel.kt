/*
 * Live category that is parsed from JSON and stored in Room. It also carries a locked flag, which
 * the DAO tests as locked = 1.
 */
package com.velvenor.app.data.model.live

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "live_categories")
data class LiveCategoriesModel(
    @PrimaryKey @Json(name = "category_id") var categoryId: String = "",
    @Json(name = "category_name") var categoryName: String = "",
    @Json(name = "parent_id") var parentId: Int = 0,
    var locked: Int = 0
) {
    /** Java reads the lock flag as isLocked(). */
    fun isLocked(): Int = locked
}
