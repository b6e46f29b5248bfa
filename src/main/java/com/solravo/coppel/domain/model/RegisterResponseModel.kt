/*
 * Holds only a success flag and a message, with no data payload.
 */
package com.solravo.coppel.domain.model

data class RegisterResponseModel(
    val success: Boolean,
    val message: String
)
