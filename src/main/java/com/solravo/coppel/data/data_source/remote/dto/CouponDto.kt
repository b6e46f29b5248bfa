package com.solravo.coppel.data.data_source.remote.dto

/**
 * Reply to Api.getCoupon; data is absent when the coupon is not valid.
 */
data class CouponDto(
    val success: Boolean,
    val message: String,
    val data: Data?
) {
    data class Data(
        val id: Int,
        val fullname: String,
        val coupon_id: Long
    )
}
