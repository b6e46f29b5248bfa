/*
 * Declares the suspending contract that turns a register request model into a register response
 * model.
 */
package com.solravo.coppel.domain.repository

import com.solravo.coppel.domain.model.RegisterRequestModel
import com.solravo.coppel.domain.model.RegisterResponseModel

interface RegisterRepository {
    suspend fun register(registerRequestModel: RegisterRequestModel):RegisterResponseModel
}
