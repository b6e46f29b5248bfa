/*
 * Shows a name-searchable list of recent contacts that is stored as JSON in shared preferences.
 * getRecentContacts does all the work. It runs with an empty filter from onStart and onResume, and
 * with the typed text on each search change. Each call reads the stored JSON again, parses it,
 * filters it by name and builds a new adapter. When nothing is stored, a placeholder image is
 * shown instead of the list.
 */
package com.solravo.coppel.app.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.solravo.emergencyContact.ListAdapters.ListContactsAdapter
import com.solravo.emergencyContact.Models.FavoriteContact
import io.cordova.payjoy.R

class FrgRecientes : Fragment(), ListContactsAdapter.CallBack {

    private lateinit var searchRecentContacts: SearchView
    private var contacts: MutableList<FavoriteContact> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_recientes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchRecentContacts = view.findViewById(R.id.searchRecentContacts)

        // Every keystroke reloads from preferences, so the list always reflects the stored data
        // rather than the previous result. A null query is treated as an empty filter, which keeps
        // every name because any string contains "".
        searchRecentContacts.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    getRecentContacts(newText)
                } else {
                    getRecentContacts("")
                }
                return true
            }
        })
    }

    /**
     * A missing "RecentContacts" key reads as the default "", so it takes the same placeholder
     * branch as an empty stored value.
     */
    private fun getRecentContacts(filter: String) {
        val sharedPref =
            requireActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE)
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonContact = sharedPref.getString("RecentContacts", "")


        val ivReciente = view?.findViewById<ImageView>(R.id.ivRecientes)
        val tvcontacts = view?.findViewById<TextView>(R.id.tvcontacts)
        // Only the image is made visible here. The list and the search box keep whatever
        // visibility they already had.
        if (jsonContact!!.isEmpty()) {
            ivReciente?.visibility = View.VISIBLE

        } else {
            val collectionType = object : TypeToken<List<FavoriteContact?>?>() {}.type
            contacts = gson.fromJson<MutableList<FavoriteContact>>(jsonContact, collectionType)
            //aquí comienza el filter
            contacts = contacts.filter {
                it.name.lowercase().contains(filter.lowercase())
            } as MutableList<FavoriteContact>

            // Inside this branch the stored string is non-empty, so the placeholder image and text
            // are hidden and the search box is shown.
            if (jsonContact.isNotEmpty()) {
                ivReciente?.visibility = View.GONE
                tvcontacts?.visibility = View.GONE
                searchRecentContacts.visibility = View.VISIBLE

            }

            val recyclerView = view?.findViewById<RecyclerView>(R.id.rvContacts)
            recyclerView?.layoutManager = LinearLayoutManager(context)

            // A new adapter built over the filtered list replaces the previous one on every call.
            val adpContacts =
                ListContactsAdapter(
                    context,
                    this,
                    null,
                    contacts,
                    false,
                    false,
                    false
                )
            recyclerView?.adapter = adpContacts

        }
    }


    /**
     * onStart and onResume both reload, so a normal start loads the list twice.
     */
    override fun onStart() {
        super.onStart()
        getRecentContacts("")
    }

    override fun onResume() {
        super.onResume()
        getRecentContacts("")
    }

    /**
     * These adapter callbacks are empty, so adapter events cause no action on this screen.
     */
    override fun notifyDataSetChanged() {

    }

    override fun showPopupMenu(view: View?, phone : String) {
    }

    override fun call(contact: FavoriteContact) {

    }


}
