/*
 * Groups a full name, a birthday kept as plain text and a numeric gender id.
 */
package com.solravo.coppel.domain.model

data class RegisterRequestModel(
    val fullname: String,
    val birthday: String,
    val gender_id: Int
)
