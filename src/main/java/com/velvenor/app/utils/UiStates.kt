/*
 * The states a screen shows: loading, no connection, empty, a typed result or an error message.
 */
package com.velvenor.app.utils

sealed class UiStates {
    object Loading : UiStates()
    object NoConnection : UiStates()
    object Empty : UiStates()
    data class Success<T>(val data: T) : UiStates()
    data class Error(val message: String?) : UiStates()
}
