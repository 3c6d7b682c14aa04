/*
 * Room entity for the user's favourite categories. The unique index on name and type turns a
 * second category with the same name in one type into a conflict.
 */
package com.velvenor.app.data.model.favorite

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_categories", indices = [Index(value = ["categoryName", "type"], unique = true)])
data class FavoriteCategory(
    var categoryName: String? = null,
    var type: String? = null,
    @PrimaryKey(autoGenerate = true) var categoryId: Int = 0
)
