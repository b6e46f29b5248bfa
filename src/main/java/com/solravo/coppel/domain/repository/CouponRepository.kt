/*
 * Declares the suspending contract that turns a coupon request model into a coupon response model.
 */
package com.solravo.coppel.domain.repository

import com.solravo.coppel.domain.model.CouponRequestModel
import com.solravo.coppel.domain.model.CouponResponseModel

interface CouponRepository {
    suspend fun coupon(couponRequestModel: CouponRequestModel):CouponResponseModel
}
