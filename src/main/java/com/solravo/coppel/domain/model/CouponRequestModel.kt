/*
 * Wraps a single coupon string as an immutable value.
 */
package com.solravo.coppel.domain.model

data class CouponRequestModel(
    val coupon: String
)
