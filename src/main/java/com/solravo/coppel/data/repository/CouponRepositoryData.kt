/*
 * Fetches a coupon over the network on the IO dispatcher and maps the body into the domain model.
 */
package com.solravo.coppel.data.repository

import com.solravo.coppel.data.data_source.remote.Api
import com.solravo.coppel.data.mapper.toCouponModel
import com.solravo.coppel.domain.model.CouponRequestModel
import com.solravo.coppel.domain.model.CouponResponseModel
import com.solravo.coppel.domain.repository.CouponRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CouponRepositoryData (
    private val api: Api
):CouponRepository{
    override suspend fun coupon(couponRequestModel: CouponRequestModel): CouponResponseModel {
        return withContext(Dispatchers.IO) {
            val response = api.getCoupon(2,couponRequestModel)
            // A null body, which Retrofit returns for non-2xx responses, makes !! throw
            // NullPointerException to the caller.
            response.body()!!.toCouponModel()
        }
    }
}
