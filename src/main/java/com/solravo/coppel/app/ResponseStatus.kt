package com.solravo.coppel.app

/**
 * Result of an asynchronous call: loading, success carrying data, or failure carrying an error.
 */
sealed class ResponseStatus<out T> {
    object LOADING : ResponseStatus<Nothing>()
    data class SUCCESS<T>(val data: T) : ResponseStatus<T>()
    data class FAILURE<T>(val error: T) : ResponseStatus<T>()
}
