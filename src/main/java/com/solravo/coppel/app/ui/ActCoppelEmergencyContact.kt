/*
 * Lets the user pick emergency contacts from a list loaded through EmergencyContactViewModel, then
 * sends the picked phones to the server and stores them locally. onCreate wires the search box to
 * the adapter's filter, starts the first load and pull-to-refresh reloads, and observes
 * responseStatus to show a loading dialog and build the adapter on success. The save button turns
 * the adapter's picked entries into favoriteContacts plus a phone string for EmergencyContactsAPI,
 * whose callbacks show a saving dialog and, on success, persist the list and open the dashboard.
 * Both loading dialogs share the alert field, so the one shown last is the one dismissed.
 */
package com.solravo.coppel.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.app.vm.EmergencyContact
import com.solravo.coppel.app.vm.EmergencyContactViewModel
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter
import com.solravo.emergencyContact.Models.FavoriteContact
import com.solravo.emergencyContact.api.EmergencyContactsAPI
import dagger.hilt.android.AndroidEntryPoint
import io.cordova.payjoy.R
import java.util.Random

@AndroidEntryPoint
class ActCoppelEmergencyContact : Hilt_ActCoppelEmergencyContact(), ListFavoriteContactsAdapter.CallBack,
    EmergencyContactsAPI.OnEmergencyContactsResult {

    /**
     * Holds the most recently shown loading dialog; SUCCESS, any other status and the save result
     * each dismiss whatever it refers to.
     */
    private var alert: AlertDialog? = null

    /**
     * Rebuilt on each save click and read again in processQRCheckResult, so the stored JSON is the
     * selection from the last click.
     */
    private var favoriteContacts: ArrayList<FavoriteContact>? = null

    private val viewModel: EmergencyContactViewModel by viewModels()


    private lateinit var etSearch: EditText
    private lateinit var recyclerView: RecyclerView
    private var adpContacts: ListFavoriteContactsAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_emergency_contact)

        etSearch = findViewById(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Typing before the first SUCCESS does nothing, since adpContacts is still null.
                adpContacts?.filter?.filter(s)
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        recyclerView = findViewById(R.id.rvContacts)
        recyclerView.layoutManager = LinearLayoutManager(this)

        viewModel.getContacts(this)
        val pullToRefresh = findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        pullToRefresh.setOnRefreshListener {
            viewModel.getContacts(this)
            // The swipe spinner is cleared at once; any progress for the reload comes from the
            // LOADING dialog in the observer below.
            pullToRefresh.isRefreshing = false

        }
        // Each LOADING builds and shows a new non-cancelable dialog; only SUCCESS replaces the
        // adapter, so a failed reload keeps the earlier list on screen.
        viewModel.responseStatus.observe(this) {
            when (it) {
                is ResponseStatus.LOADING -> {

                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(
                            this,
                            R.style.AlertCustomDialogTheme
                        )
                    builder.setCancelable(false)

                    val inflater = LayoutInflater.from(this)
                    val viewLoader: View =
                        inflater.inflate(R.layout.layout_loading_dialog, null, false)

                    viewLoader.findViewById<TextView>(R.id.tvTitle).text = "Obteniendo contactos"
                    viewLoader.findViewById<TextView>(R.id.tvDesc).text =
                        "Espere un momento por favor..."

                    builder.setView(viewLoader)

                    alert = builder.create()
                    alert!!.show()
                }
                is ResponseStatus.SUCCESS -> {
                    alert?.dismiss()
                    val response = (it.data) as EmergencyContact
                    adpContacts = ListFavoriteContactsAdapter(
                        this,
                        this, response.emergencyContacts, response.contacts, true, false, true
                    )
                    recyclerView.adapter = adpContacts


                }
                else -> {
                    alert?.dismiss()
                }
            }
        }

        findViewById<TextView>(R.id.tvDespues).setOnClickListener {
            goToDashboard()
        }

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Reset on each click so repeated taps do not add the same contacts twice.
            favoriteContacts = ArrayList()
            var phones = ""
            // The adapter is created only on a SUCCESS response; before that nothing is picked.
            // Each entry destructures as phone first, then name, while FavoriteContact takes name
            // before phone.
            adpContacts?.favoriteContact?.forEach { (phone, name) ->
                favoriteContacts!!.add(
                    FavoriteContact(
                        name, phone,
                        null, getRandomColor(), true
                    )
                )
                // Builds a quoted, comma-separated list: picks 5551234567 and 5559876543 give
                // "5551234567","5559876543", with a trailing comma that is removed below.
                phones += "\"$phone\","
            }
            // Nothing is sent when no contact is picked; this guard also keeps the substring below
            // from getting an end index of -1 on an empty string.
            if (favoriteContacts!!.isNotEmpty()) {
                val sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
                val cupon_id: String? = sharedPreferences.getString("idCoupon", "")
                // Drops the trailing comma left by the loop.
                phones = phones.substring(0, phones.length - 1)
                val emergencyContactsAPI = EmergencyContactsAPI(cupon_id,phones)
                emergencyContactsAPI.delegate = this
                emergencyContactsAPI.execute()
            }


        }

    }

    /**
     * nextInt(8) yields 0 to 7; values 0 to 6 match the cases and 7 falls through to the last
     * color, so each of the eight colors is equally likely.
     */
    private fun getRandomColor(): String {
        when ((Random()).nextInt(8)) {
            0 -> return "#64BC90"
            1 -> return "#FA8475"
            2 -> return "#FB637A"
            3 -> return "#B766C3"
            4 -> return "#5772FC"
            5 -> return "#3AB15C"
            6 -> return "#D9DB31"
        }
        return "#2D9DDD"
    }

    /**
     * Finishing here means back navigation from the dashboard does not return to the contact
     * picker.
     */
    private fun goToDashboard() {
        startActivity(Intent(this, ActCoppelDashboard::class.java))
        finish()
    }

    override fun showPopupMenu(view: View?, phone: String?) {

    }

    override fun call(contact: FavoriteContact?) {
    }

    /**
     * Posting to the RecyclerView defers the refresh to the main thread's queue; clearing the
     * search box fires onTextChanged, which re-runs the filter with an empty query.
     */
    override fun notifyDataSetChanged() {
        recyclerView.post { adpContacts?.notifyDataSetChanged() }
        etSearch.setText("")
    }

    //Callback
    override fun doInBackground() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, R.style.AlertCustomDialogTheme)
        builder.setCancelable(false)

        val inflater = LayoutInflater.from(this)
        val viewLoader: View = inflater.inflate(R.layout.layout_loading_dialog, null, false)

        viewLoader.findViewById<TextView>(R.id.tvTitle).text = "Guardando contactos"
        viewLoader.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."

        builder.setView(viewLoader)

        // The dialog is built and shown on the main thread. The selection is written only once
        // the server accepts it.
        runOnUiThread {

            alert = builder.create()
            alert!!.show()
        }
    }

    /**
     * On failure only the dialog closes and the user stays here to try again; on success the
     * selection is stored as JSON under emergencyContacts, with saveContact set from whether it
     * has entries, before moving to the dashboard.
     */
    override fun processQRCheckResult(success: Boolean?, message: String?) {
        alert?.dismiss()
        if (success!!) {
            val sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("saveContact", favoriteContacts!!.isNotEmpty())
            val gson = Gson()
            var json = gson.toJson(favoriteContacts)
            editor.putString("emergencyContacts", json)
            editor.apply()
            goToDashboard()
            finish()
        }
    }


}
