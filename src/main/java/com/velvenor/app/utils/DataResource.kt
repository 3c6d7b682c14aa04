/*
 * The result of a repository call: either a value, or an error kind with an optional message.
 */
package com.velvenor.app.utils

sealed class DataResource<out T> {
    data class Success<out T>(val value: T) : DataResource<T>()
    data class Error(val type: ErrorType, val message: String? = null) : DataResource<Nothing>()

    enum class ErrorType { NETWORK, PARSE }
}
