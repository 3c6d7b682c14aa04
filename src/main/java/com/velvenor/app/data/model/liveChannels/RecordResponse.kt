/*
 * JSON reply with a single status flag, which is false when the key is absent.
 */
package com.velvenor.app.data.model.liveChannels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordResponse(val status: Boolean = false)
