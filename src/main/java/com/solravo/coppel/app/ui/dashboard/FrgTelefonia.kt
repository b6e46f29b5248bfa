/*
 * Loads contacts through TelefoniaViewModel and shows them in a searchable RecyclerView. A fetch
 * starts when the view is created and again on swipe-to-refresh. The responseStatus LiveData then
 * drives the screen: LOADING opens a blocking dialog, and SUCCESS closes it, saves the contacts as
 * JSON and installs a new adapter. Any other status only closes the dialog. Typing in the search
 * field runs the adapter's filter, and notifyDataSetChanged refreshes the rows and clears the
 * search text.
 */
package com.solravo.coppel.app.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.app.vm.TelefoniaContact
import com.solravo.coppel.app.vm.TelefoniaViewModel
import com.solravo.emergencyContact.ListAdapters.ListContactsAdapter
import com.solravo.emergencyContact.Models.FavoriteContact
import io.cordova.payjoy.R

class FrgTelefonia : Fragment(), ListContactsAdapter.CallBack {
    private lateinit var recyclerView: RecyclerView
    private lateinit var etSearch: EditText
    private var adpContacts: ListContactsAdapter? = null
    /**
     * Holds the most recent loading dialog so that a later status can dismiss it. A new LOADING
     * replaces this reference.
     */
    private var alert: AlertDialog? = null

    private val viewModel: TelefoniaViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_telefonia, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etSearch = view.findViewById(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // adpContacts stays null until the first SUCCESS, so typing before then filters
                // nothing.
                adpContacts?.filter?.filter(s)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        recyclerView = view.findViewById(R.id.rvContacts)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())


        // The fetch starts before the observer below is registered. LiveData still delivers its
        // latest value to an observer once the view lifecycle is active.
        viewModel.getContacts(requireContext())
        // Logica de actualizar contactos
        val pullToRefresh: SwipeRefreshLayout = view.findViewById(R.id.pullToRefresh)
        pullToRefresh.setOnRefreshListener {
            viewModel.getContacts(requireContext())
            // The swipe spinner is stopped at once; the loading dialog shows progress instead.
            pullToRefresh.isRefreshing = false
        }


        viewModel.responseStatus.observe(viewLifecycleOwner) { resStatus ->
            when (resStatus) {
                is ResponseStatus.LOADING -> {
                    // The dialog cannot be cancelled, so it stays open until SUCCESS or another
                    // status dismisses it.
                    val builder = AlertDialog.Builder(requireContext(), R.style.AlertCustomDialogTheme)
                    builder.setCancelable(false)
                    val loadingView = LayoutInflater.from(requireContext())
                        .inflate(R.layout.layout_loading_dialog, null, false)
                    loadingView.findViewById<TextView>(R.id.tvTitle).text ="Obteniendo contactos"
                    loadingView.findViewById<TextView>(R.id.tvDesc).text ="Espere un momento por favor..."
                    builder.setView(loadingView)
                    alert = builder.create()
                    alert?.show()


                }

                is ResponseStatus.SUCCESS -> {
                    alert?.dismiss()

                    val responseContact = resStatus.data as TelefoniaContact

                    val gson = Gson()
                    val json = gson.toJson(responseContact.contacts)

                    // The full fetched list is stored in the "contacts" preferences file, which is
                    // separate from the "com.solravo" file the recents screen reads.
                    val sharedPrefs = requireActivity().getSharedPreferences("contacts", Context.MODE_PRIVATE)
                    sharedPrefs.edit().putString("dataContacts", json).apply()

                    // All contacts go in the one contacts list, with the broadcast and megaphone
                    // options on, unlike the recents screen.
                    adpContacts = ListContactsAdapter(requireContext(), this, null, responseContact.contacts, true, false, true)
                    recyclerView.adapter = adpContacts
                }

                else -> {
                    // On any other status the dialog closes and the previous adapter, if any,
                    // stays in place.
                    alert?.dismiss()
                }
            }
        }
    }

    override fun notifyDataSetChanged() {
        // Posting the call defers it to the RecyclerView's message queue instead of running it
        // during the current callback.
        recyclerView.post {
            adpContacts?.notifyDataSetChanged()
        }
        // Clearing the text fires onTextChanged with an empty value, which resets the adapter's
        // filter.
        etSearch.setText("")
    }

    /**
     * These callbacks are empty, so the adapter's popup and call events do nothing here.
     */
    override fun showPopupMenu(view: View?, phone : String) {
    }

    override fun call(contact: FavoriteContact) {

    }
}
