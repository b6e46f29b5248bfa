package com.solravo.coppel.data.data_source.remote.dto

/**
 * Reply to Api.register.
 */
data class RegisterDto(
    val success: Boolean,
    val message: String
)
