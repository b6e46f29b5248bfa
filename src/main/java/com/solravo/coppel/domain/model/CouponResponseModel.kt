/*
 * Pairs a success flag and message with optional nested Data.
 */
package com.solravo.coppel.domain.model

data class CouponResponseModel(
    val success: Boolean,
    val message: String,
    var data: Data?
) {
    data class Data(
        val id: Int,
        val fullname: String,
        val coupon_id: Long
    )
}
