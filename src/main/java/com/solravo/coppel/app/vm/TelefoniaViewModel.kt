package com.solravo.coppel.app.vm

import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solravo.coppel.app.ResponseStatus
import com.solravo.emergencyContact.Models.FavoriteContact
import java.util.Random
import kotlinx.coroutines.launch

/**
 * Loads the phone's contacts, as EmergencyContactViewModel does, but keeps every number in the
 * one list of TelefoniaContact.
 */
class TelefoniaViewModel : ViewModel() {
    private var contacts = ArrayList<FavoriteContact>()

    private val _responseStatus = MutableLiveData<ResponseStatus<*>>()

    val responseStatus: LiveData<ResponseStatus<*>>
        get() = _responseStatus

    fun getContacts(context: Context) {
        viewModelScope.launch {
            // Cleared so a repeated load does not append.
            contacts.clear()
            _responseStatus.postValue(ResponseStatus.LOADING)

            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER)

            val resolver: ContentResolver = context.contentResolver
            val cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")

            var phonesAdded = ""

            // A null cursor skips the loop, and SUCCESS is posted with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                val name = cursor.getString(1)
                // Numbers shorter than 10 characters after stripping are skipped.
                var phoneNumber: String = cursor.getString(2) ?: ""
                phoneNumber = phoneNumber.replace(" ", "").replace("+", "").replace("-", "")
                if (phoneNumber.length >= 10) {
                    // The last 10 digits are kept.
                    phoneNumber = phoneNumber.substring(phoneNumber.length - 10)

                    // A number already seen is skipped, so a contact listed twice appears once.
                    if (!phonesAdded.contains(phoneNumber)) {
                        contacts.add(FavoriteContact(name, phoneNumber, null, getRandomColor(), false))
                    }

                    phonesAdded += phoneNumber
                }
            }
            cursor?.close()

            _responseStatus.postValue(ResponseStatus.SUCCESS(TelefoniaContact(contacts)))
        }
    }

    /**
     * Picks one of eight colours at random, as EmergencyContactViewModel does.
     */
    private fun getRandomColor(): String {
        return when (Random().nextInt(8)) {
            0 -> { "#64BC90" }
            1 -> { "#FA8475" }
            2 -> { "#FB637A" }
            3 -> { "#B766C3" }
            4 -> { "#5772FC" }
            5 -> { "#3AB15C" }
            6 -> { "#D9DB31" }
            else -> { "#2D9DDD" }
        }
    }
}
