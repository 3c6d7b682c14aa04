/*
 * JSON trailer reply: a data flag that defaults to false and an optional video value.
 */
package com.velvenor.app.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrailerModel(val data: Boolean = false, val video: String? = null)
