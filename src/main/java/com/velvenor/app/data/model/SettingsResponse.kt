/*
 * JSON reply with a single status flag, which is false when the key is absent.
 */
package com.velvenor.app.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsResponse(val status: Boolean = false)
