package com.solravo.coppel.data.data_source.remote

import com.solravo.coppel.domain.model.CouponRequestModel
import com.solravo.coppel.domain.model.RegisterRequestModel
import com.solravo.coppel.data.data_source.remote.dto.CouponDto
import com.solravo.coppel.data.data_source.remote.dto.RegisterDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The coupon-book backend, relative to the base URL that NetworkProvider gives Retrofit.
 */
interface Api {
    @POST("api/coppel/register")
    suspend fun register(@Body registerRequestModel: RegisterRequestModel): Response<RegisterDto>

    /**
     * type selects the kind of coupon being checked; callers pass 2.
     */
    @POST("api/coppel/coupon/{type}")
    suspend fun getCoupon(@Path("type") type: Int, @Body couponRequestModel: CouponRequestModel): Response<CouponDto>

    /**
     * The body is a JSON array of coupons, which CuponeraViewModel parses itself.
     */
    @GET("api/coppel/cupones")
    suspend fun getCupones(): Response<ResponseBody>
}
