/*
 * Exposes a CouponRepository's coupon call as a use case object that callers invoke like a
 * function.
 */
package com.solravo.coppel.domain.use_case

import com.solravo.coppel.domain.model.CouponRequestModel
import com.solravo.coppel.domain.model.CouponResponseModel
import com.solravo.coppel.domain.repository.CouponRepository

class CouponUseCase(
    private val couponRepository: CouponRepository
) {
    /**
     * Delegates unchanged, so the repository's result or exception reaches the caller as is.
     */
    suspend operator fun invoke(couponRequestModel: CouponRequestModel):CouponResponseModel{
        return couponRepository.coupon(couponRequestModel)
    }
}
