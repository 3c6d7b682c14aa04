/*
 * Holds the shared helpers the repositories use to turn a server call into a DataResource.
 * safeCall catches failures of the request itself. parseJson and parseJsonList then read the raw
 * text with one shared Moshi instance. A blank text counts as a NETWORK error, and a null or
 * unreadable one as a PARSE error.
 */
package com.velvenor.app.repo

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velvenor.app.utils.DataResource
import java.util.concurrent.CancellationException

/**
 * One instance serves every parse, so Moshi can cache the adapter for each type.
 */
internal val moshi: Moshi = Moshi.Builder().build()

/** Parses a server answer; an empty or unreadable answer is a DataResource.Error. */
internal inline fun <reified T> parseJson(json: String): DataResource<T> = try {
    // For example, "  " gives NETWORK, while "null" makes fromJson return null and so gives PARSE.
    if (json.isBlank()) DataResource.Error(DataResource.ErrorType.NETWORK)
    else moshi.adapter(T::class.java).fromJson(json)?.let { DataResource.Success(it) }
        ?: DataResource.Error(DataResource.ErrorType.PARSE)
} catch (e: Exception) {
    // Malformed JSON or a type mismatch throws, and its message is kept in the Error.
    DataResource.Error(DataResource.ErrorType.PARSE, e.message)
}

/**
 * The adapter is built for List<T> at run time, which the reified T allows.
 */
internal inline fun <reified T> parseJsonList(json: String): DataResource<List<T>> = try {
    if (json.isBlank()) DataResource.Error(DataResource.ErrorType.NETWORK)
    else moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, T::class.java)).fromJson(json)
        ?.let { DataResource.Success(it) } ?: DataResource.Error(DataResource.ErrorType.PARSE)
} catch (e: Exception) {
    DataResource.Error(DataResource.ErrorType.PARSE, e.message)
}

/** Runs a server call; any failure but cancellation is a DataResource.Error. */
internal suspend fun <T> safeCall(block: suspend () -> T): DataResource<T> = try {
    DataResource.Success(block())
} catch (e: Exception) {
    // Cancellation is rethrown, so a cancelled coroutine stops instead of being reported as a
    // network error.
    if (e is CancellationException) throw e
    DataResource.Error(DataResource.ErrorType.NETWORK, e.message)
}
