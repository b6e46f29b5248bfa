/*
 * Fetches the coupon list from the remote API, parses the raw JSON array body into CuponesModel
 * objects and publishes LOADING, then SUCCESS with the list or FAILURE. The fetch and the parsing
 * share one try block, so any thrown exception ends as the same FAILURE.
 */
package com.solravo.coppel.app.vm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.data.data_source.remote.Api
import com.solravo.coppel.domain.model.CuponesModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONArray

class CuponeraViewModel @Inject constructor(private val api: Api): ViewModel() {
    private val _responseStatus = MutableLiveData<ResponseStatus<*>>()

    val responseStatus: LiveData<ResponseStatus<*>>
        get() = _responseStatus

    fun getCupones(){
        viewModelScope.launch {
            try {
                _responseStatus.postValue(ResponseStatus.LOADING)
                val fromRemote = api.getCupones()
                // The body is read as text and parsed as a top-level array; a null body makes the
                // non-null assertion throw, which the catch turns into FAILURE.
                val json = JSONArray(fromRemote.body()!!.string())

                val models = ArrayList<CuponesModel>()

                for (i in 0 until json.length()) {
                    val jsonObject = json.getJSONObject(i);

                    Log.d("aa", "===> JSON NAME: $jsonObject");

                    // get throws when a key is absent, so one incomplete object fails the whole
                    // list; toString turns numbers or JSON null into text.
                    val model = CuponesModel(
                        business_name = jsonObject.get("business_name").toString(),
                        business_logo = jsonObject.get("business_logo").toString(),
                        business_image = jsonObject.get("business_image").toString(),
                        business_description = jsonObject.get("business_description").toString(),
                        business_promotion = jsonObject.get("business_promotion").toString(),
                        business_validity = jsonObject.get("business_validity").toString(),
                        business_terms = jsonObject.get("business_terms").toString(),
                    )

                    models.add(model)

                }

                // An empty array is reported as FAILURE, not as an empty SUCCESS.
                if (json.length() > 0){
                    _responseStatus.postValue(ResponseStatus.SUCCESS(models))
                }else{
                    _responseStatus.postValue(ResponseStatus.FAILURE("Error"))
                }
            } catch (e: Exception) {
                _responseStatus.postValue(ResponseStatus.FAILURE("Error"))
            }

        }

    }
}
