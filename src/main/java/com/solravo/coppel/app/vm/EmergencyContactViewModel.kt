/*
 * Reads the device's phone contacts and splits them into saved emergency contacts and all others,
 * then publishes both lists together as one SUCCESS after LOADING. Numbers are cut to their last
 * ten digits and matched against a string kept in shared preferences, so a number counts as
 * emergency when that string contains it. The two lists are fields that each call clears and
 * refills, and those same list objects go into the posted result.
 */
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
import javax.inject.Inject
import kotlinx.coroutines.launch

class EmergencyContactViewModel @Inject constructor(): ViewModel() {
    private var emergencyContacts = ArrayList<FavoriteContact>()
    private var contacts = ArrayList<FavoriteContact>()

    private val _responseStatus = MutableLiveData<ResponseStatus<*>>()

    val responseStatus: LiveData<ResponseStatus<*>>
        get() = _responseStatus

    fun getContacts(context: Context){
        viewModelScope.launch {
            emergencyContacts.clear()
            contacts.clear()
            _responseStatus.postValue(ResponseStatus.LOADING)

            val pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            // With the key missing this yields an empty string, so no contact is marked emergency.
            val emergencias = pref.getString("emergencyContacts", "")

            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER)

            val resolver: ContentResolver = context.contentResolver;
            val cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")

            var phonesAdded = ""

            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val name = cursor.getString(1)
                // Spaces, plus signs and hyphens are stripped; other characters such as
                // parentheses stay and count toward the length.
                var phoneNumber: String = cursor.getString(2); phoneNumber = phoneNumber.replace(" ", "").replace("+", "").replace("-", "")
                // Numbers shorter than ten characters are dropped; longer ones keep the tail, so
                // 5215512345678 becomes 5512345678.
                if (phoneNumber.length >= 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length - 10)

                    // A number already seen is skipped, so a contact listed twice appears once.
                    // The check is a substring search over the comma-separated numbers.
                    if (!phonesAdded.contains(phoneNumber) && emergencias != null){
                        if (emergencias.contains(phoneNumber)) {
                            emergencyContacts.add(FavoriteContact(name, phoneNumber, null, getRandomColor(), true))

                        }else{
                            contacts.add(FavoriteContact(name, phoneNumber, null, getRandomColor(), false))
                        }
                    }

                    // This append comes after the check, so the first contact with a given number
                    // is the one kept.
                    phonesAdded += "$phoneNumber,"
                }
            }
            cursor?.close()

            _responseStatus.postValue(ResponseStatus.SUCCESS(EmergencyContact(emergencyContacts, contacts)))

        }

    }

    /**
     * Picks one of eight fixed hex colors with equal chance, creating a new Random on each call.
     */
    private fun getRandomColor(): String {
        return when(Random().nextInt(8)){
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
