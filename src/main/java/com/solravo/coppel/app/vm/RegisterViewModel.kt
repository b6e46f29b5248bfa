/*
 * Submits a registration request through the injected use case in a coroutine scoped to the
 * ViewModel and exposes its progress as read-only LiveData. Observers get LOADING, then the use
 * case result decides the next state.
 */
package com.solravo.coppel.app.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.domain.model.RegisterRequestModel
import com.solravo.coppel.domain.use_case.RegisterUseCase
import javax.inject.Inject
import kotlinx.coroutines.launch

class RegisterViewModel @Inject constructor(private val registerUseCase: RegisterUseCase): ViewModel() {
    private val _responseStatus = MutableLiveData<ResponseStatus<*>>()

    val responseStatus: LiveData<ResponseStatus<*>>
        get() = _responseStatus

    fun register(requestModel: RegisterRequestModel){

        viewModelScope.launch {

            _responseStatus.postValue(ResponseStatus.LOADING)

            val fromRemote = registerUseCase.invoke(requestModel)
            // A true success flag posts the whole result as SUCCESS; otherwise only its message
            // goes out as FAILURE.
            if (fromRemote.success) {
                _responseStatus.postValue(ResponseStatus.SUCCESS(fromRemote))
            }else{
                _responseStatus.postValue(ResponseStatus.FAILURE(fromRemote.message))
            }
        }

    }
}
