/*
 * Converts the coupon network DTO into the domain response model, copying success and message
 * unchanged.
 */
package com.solravo.coppel.data.mapper

import com.solravo.coppel.data.data_source.remote.dto.CouponDto
import com.solravo.coppel.domain.model.CouponResponseModel

fun CouponDto.toCouponModel(): CouponResponseModel{
    return CouponResponseModel(
        success = success,
        message = message,
        data = data?.let {
            // Null data stays null.
            CouponResponseModel.Data(it.id, it.fullname, it.coupon_id)
        }
    )
}
