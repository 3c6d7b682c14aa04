/*
 * Wraps a load result with its status: success carries data, error carries a message, and loading
 * carries neither.
 */
package com.velvenor.app.data.model

/** Java reads the public fields status, data and message. */
class Resource<T>(@JvmField val status: Status, @JvmField val data: T?, @JvmField val message: String?) {
    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        /**
         * Success may still hold null data.
         */
        fun <T> success(data: T?) = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?) = Resource<T>(Status.ERROR, null, message)
        fun <T> loading() = Resource<T>(Status.LOADING, null, null)
    }
}
