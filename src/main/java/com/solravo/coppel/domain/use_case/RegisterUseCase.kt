/*
 * Exposes a RegisterRepository's register call as a use case object that callers invoke like a
 * function.
 */
package com.solravo.coppel.domain.use_case

import com.solravo.coppel.domain.model.RegisterRequestModel
import com.solravo.coppel.domain.model.RegisterResponseModel
import com.solravo.coppel.domain.repository.RegisterRepository

class RegisterUseCase(
    private val registerRepository: RegisterRepository
) {
    /**
     * Delegates unchanged, so the repository's result or exception reaches the caller as is.
     */
    suspend operator fun invoke(registerRequestModel:RegisterRequestModel):RegisterResponseModel{
        return registerRepository.register(registerRequestModel)
    }
}
