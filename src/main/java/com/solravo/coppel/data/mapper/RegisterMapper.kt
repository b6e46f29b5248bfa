/*
 * Converts the registration DTO into the domain response by copying its success and message
 * fields.
 */
package com.solravo.coppel.data.mapper

import com.solravo.coppel.data.data_source.remote.dto.RegisterDto
import com.solravo.coppel.domain.model.RegisterResponseModel

fun RegisterDto.toRegisterModel(): RegisterResponseModel{
    return RegisterResponseModel(success, message)
}
