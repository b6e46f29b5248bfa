/*
 * A dialer screen: the fragment inflates a keypad layout, builds the number one key at a time in
 * phoneNumber, shows it in a read-only EditText, and lists the saved favorite contacts whose
 * number contains what has been typed. Contacts are decoded with Gson from the "contacts"
 * preferences, while the coupon and coordinates used for a call come from the "com.solravo"
 * preferences. The dial button sends a ten-character number to VozWebServices.makeCall with this
 * fragment as delegate, or else hands the typed text to the current adapter. onViewCreated must
 * run before any key handler or showFilterContacts, because they use the lateinit views and the
 * contact list it sets.
 */
package com.solravo.coppel.app.ui.dashboard

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solravo.emergencyContact.ListAdapters.ListContactsAdapter
import com.solravo.emergencyContact.Models.FavoriteContact
import com.solravo.voz.VozActivity
import io.cordova.payjoy.R
import solravo.voz.WebServices.VozWebServices
import org.json.JSONObject

/**
 * Acts as the callback for the contact list adapter and as the receiver of the web service's call
 * response.
 */
class FrgMarcar : Fragment(), ListContactsAdapter.CallBack, VozWebServices.MakeCallResponse {
    /**
     * Posting to the RecyclerView runs the refresh on the UI thread; before the first key press
     * adpContacts is null and nothing is refreshed, and before onViewCreated the lateinit view
     * throws.
     */
    override fun notifyDataSetChanged() {
        // Notify the adapter for updates
        recyclerviewCallContacts.post {
            adpContacts?.notifyDataSetChanged()
        }
    }

    override fun showPopupMenu(view: View?, phone: String?) {

    }

    override fun call(contact: FavoriteContact?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_marcar, container, false)
    }

    /**
     * The full, unfiltered list, so deleting a digit can widen the results again.
     */
    private lateinit var contacts: List<FavoriteContact>
    private var adpContacts: ListContactsAdapter? = null
    private lateinit var recyclerviewCallContacts: RecyclerView
    private lateinit var EditTextPhone: EditText
    /**
     * The typed number; the EditText only displays it and every key and delete rewrites the field
     * from this string.
     */
    private  var phoneNumber = ""
    private  var sharedPreferences: SharedPreferences? = null
    private lateinit var tv0 : TextView// 0
    private lateinit var tv1 : TextView// 1
    private lateinit var tv2 : TextView// 2
    private lateinit var tv3 : TextView // 3
    private lateinit var tv4 : TextView // 4
    private lateinit var tv5 : TextView // 5
    private lateinit var tv6: TextView // 6
    private lateinit var tv7 : TextView // 7
    private lateinit var tv8 : TextView // 8
    private lateinit var tv9 : TextView   // 9
    private lateinit var tvgato : TextView   // #
    private lateinit var tvasterisco : TextView   // *
    private lateinit var btnMarcar : TextView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerviewCallContacts = view.findViewById(R.id.recyclerviewCallContacts)
        EditTextPhone = view.findViewById(R.id.EditTextPhone)
        tv1 = view.findViewById(R.id.tv1)
        tv2 = view.findViewById(R.id.tv2)
        tv3 = view.findViewById(R.id.tv3)
        tv4 = view.findViewById(R.id.tv4)
        tv5 = view.findViewById(R.id.tv5)
        tv6= view.findViewById(R.id.tv6)
        tv7 = view.findViewById(R.id.tv7)
        tv8 = view.findViewById(R.id.tv8)
        tv9 = view.findViewById(R.id.tv9)
        tv0 = view.findViewById(R.id.tv0)
        tvgato = view.findViewById(R.id.tvgato)
        tvasterisco = view.findViewById(R.id.tvasterisco)
        btnMarcar = view.findViewById(R.id.btnMarcar)

        // context!! throws if the fragment is not attached, which cannot happen this early in the
        // view lifecycle.
        sharedPreferences = context!!.getSharedPreferences("com.solravo",Context.MODE_PRIVATE);

        val dataContactsSharedPreferance = requireActivity().getSharedPreferences("contacts",
            Context.MODE_PRIVATE
        )
        val dataContactsjson = dataContactsSharedPreferance.getString("dataContacts", "")
        val gson = Gson()
        // The "dataContacts" entry holds a JSON array of FavoriteContact; none cached yet gives an
        // empty list.
        contacts =  gson.fromJson<List<FavoriteContact>>(dataContactsjson, object : TypeToken<List<FavoriteContact>>() {}.type) ?: emptyList();
        Log.e("popo","${contacts}")
        // Each digit key appends its character, redraws the field from the whole string and
        // refilters, so pressing 5 twice lists every contact whose number contains "55" anywhere.
        tv1.setOnClickListener {
            phoneNumber += "1"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv2.setOnClickListener {
            phoneNumber += "2"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }


        tv3.setOnClickListener {
            phoneNumber += "3"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv4.setOnClickListener {
            phoneNumber += "4"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv5.setOnClickListener {
            phoneNumber += "5"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv6.setOnClickListener {
            phoneNumber += "6"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }
        tv7.setOnClickListener {
            phoneNumber += "7"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv8.setOnClickListener {
            phoneNumber += "8"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }

        tv9.setOnClickListener {
            phoneNumber += "9"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }
        tv0.setOnClickListener {
            phoneNumber += "0"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }
        // Unlike the other keys, this one leaves the contact list as it was until the next key
        // press.
        tvasterisco.setOnClickListener {
            phoneNumber += "*"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
        }

        tvgato.setOnClickListener {
            phoneNumber += "#"
            EditTextPhone.setText(Editable.Factory.getInstance().newEditable(phoneNumber))
            showFilterContacts(phoneNumber);
        }
        // With no input type the soft keyboard never opens, so the text can only change through
        // the keys and the delete icon and stays equal to phoneNumber.
        EditTextPhone.setInputType(InputType.TYPE_NULL)


        EditTextPhone.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val drawableEnd = 2 // índice del Drawable en el lado derecho del EditText

                // Index 2 of compoundDrawables is the right-hand drawable; a release within its
                // width from the right edge counts as delete, e.g. a 600 px field with a 48 px
                // icon deletes for x ≥ 552. dropLast on an empty string gives an empty string.
                if (event.x >= (EditTextPhone.width - EditTextPhone.compoundDrawables[drawableEnd].bounds.width())) {
                    // Realiza la acción al hacer clic en el ícono, elimina el último caracter
                    phoneNumber =  phoneNumber.dropLast(1);
                    EditTextPhone.setText("${phoneNumber}")
                    showFilterContacts(phoneNumber);
                    return@setOnTouchListener true
                }
            }
            // Other touches return false so the EditText's own touch handling still runs.
            false
        }


        btnMarcar.setOnClickListener {
            val inputText = EditTextPhone.text.toString().trim() // Obtiene el texto ingresado y elimina espacios en blanco al inicio y fin
            // Exactly ten characters, with "*" and "#" counted, go to the web service; anything
            // else goes to the adapter, which is null until a key has triggered a filter.
            if (inputText.isNotEmpty() && inputText.length == 10) {
                sendCall(inputText)
            } else {
                adpContacts?.sendCalls(phoneNumber);
            }

        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call instead of updating the old one; the
     * match is a plain substring test, so an empty filter lists every contact.
     */
    fun showFilterContacts(filter:String){
        recyclerviewCallContacts.layoutManager =  LinearLayoutManager(context)
        val filterContacts: List<FavoriteContact> =  contacts.filter { it.number.contains(filter) };
        Log.e("popo","filter"+ filterContacts)
        adpContacts      = ListContactsAdapter(context,this,null, filterContacts, true,false,true);
        recyclerviewCallContacts.adapter   = adpContacts
    }

    /**
     * Gathers the coupon code, destination and last stored coordinates into the call parameters
     * and starts the request; the result arrives through onMakeCallResponse.
     */
    fun sendCall(phone_number: String?) {
        val callParams = VozWebServices.MakeCallParams()
        callParams.coupon = sharedPreferences?.getString("couponCode", "")
        Log.e("Phone_number coupon: ", callParams.coupon)
        // The !! throws if a null number is passed.
        Log.e("contact.getNumber", phone_number!!)
        callParams.destinationNumber = phone_number

        Log.e("Phone_number: ", callParams.destinationNumber)
        // Latitude and Longitude
        val latitude = VozActivity.latitude
        callParams.lat = sharedPreferences?.getString("latitude","0.0")!!.toDouble()
        callParams.lng =sharedPreferences?.getString("longitude","0.0")!!.toDouble()
        val wsClient = VozWebServices(context as Activity?)
        // The delegate is set before makeCall so the response is delivered to this fragment.
        wsClient.makeCallDelegate = this
        wsClient.makeCall(callParams, null)
    }
    override fun onMakeCallResponse(response: JSONObject?) {

    }
}
