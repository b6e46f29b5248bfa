/*
 * Sends a registration request through Api on the IO dispatcher and maps the response body into
 * the domain model.
 */
package com.solravo.coppel.data.repository

import com.solravo.coppel.data.data_source.remote.Api
import com.solravo.coppel.data.mapper.toRegisterModel
import com.solravo.coppel.domain.model.RegisterRequestModel
import com.solravo.coppel.domain.model.RegisterResponseModel
import com.solravo.coppel.domain.repository.RegisterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterRepositoryData (
    private val api: Api
) : RegisterRepository{

    override suspend fun register(registerRequestModel: RegisterRequestModel): RegisterResponseModel {
        // withContext suspends the caller until the call finishes, so the mapped result is
        // returned directly; a null body throws NullPointerException.
        return withContext(Dispatchers.IO) {
            val response = api.register(registerRequestModel)
            response.body()!!.toRegisterModel()
        }
    }

}
