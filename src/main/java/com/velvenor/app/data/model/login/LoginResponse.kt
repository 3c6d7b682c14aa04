/*
 * JSON login reply split into account details and server details. Every field is nullable, so
 * replies with missing keys still parse.
 */
package com.velvenor.app.data.model.login

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    @Json(name = "user_info") val userInfo: UserInfo? = null,
    @Json(name = "server_info") val serverInfo: ServerInfo? = null
) {
    /**
     * Account fields as sent. auth is a nullable number, and status and expDate stay strings.
     */
    @JsonClass(generateAdapter = true)
    data class UserInfo(
        val username: String? = null,
        val password: String? = null,
        val message: String? = null,
        val auth: Int? = null,
        val status: String? = null,
        @Json(name = "exp_date") val expDate: String? = null
    )

    /**
     * Server address parts. port and protocol stay strings as received.
     */
    @JsonClass(generateAdapter = true)
    data class ServerInfo(
        val url: String? = null,
        val port: String? = null,
        @Json(name = "server_protocol") val serverProtocol: String? = null
    )
}
