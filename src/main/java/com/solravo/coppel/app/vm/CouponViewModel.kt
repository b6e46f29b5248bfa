/*
 * Sends a coupon request through the injected use case in a coroutine tied to the ViewModel's
 * lifetime and reports progress through one read-only LiveData. Observers get LOADING, then
 * SUCCESS with the whole result when its success flag is true, or FAILURE with only its message.
 */
package com.solravo.coppel.app.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.domain.model.CouponRequestModel
import com.solravo.coppel.domain.use_case.CouponUseCase
import javax.inject.Inject
import kotlinx.coroutines.launch

class CouponViewModel @Inject constructor(private val couponUseCase: CouponUseCase): ViewModel() {
    private val _responseStatus = MutableLiveData<ResponseStatus<*>>()

    val responseStatus: LiveData<ResponseStatus<*>>
        get() = _responseStatus

    fun coupon(couponRequestModel: CouponRequestModel){

        viewModelScope.launch {

            // postValue keeps only the latest pending value, so a fast reply can hide LOADING.
            _responseStatus.postValue(ResponseStatus.LOADING)

            val fromRemote = couponUseCase.invoke(couponRequestModel)
            if (fromRemote.success) {
                _responseStatus.postValue(ResponseStatus.SUCCESS(fromRemote))
            }else{
                _responseStatus.postValue(ResponseStatus.FAILURE(fromRemote.message))
            }
        }

    }
}
