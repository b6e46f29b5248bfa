/*
 * Shows the coupon list. onCreate asks CuponeraViewModel for coupons and observes its
 * responseStatus. LOADING opens a blocking progress dialog, FAILURE shows a message, and SUCCESS
 * fills a RecyclerView. Tapping a coupon opens ActCuponeraDetail and passes that coupon's fields
 * as string extras. The alert field links each loading dialog to the later status that closes it.
 */
package com.solravo.coppel.app.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.app.vm.CuponeraViewModel
import com.solravo.coppel.domain.model.CuponesModel
import dagger.hilt.android.AndroidEntryPoint
import io.cordova.payjoy.R

@AndroidEntryPoint
class ActCuponera : Hilt_ActCuponera() {

    private lateinit var adapter: CuponeraAdapter
    /**
     * Holds the most recent loading dialog. It is null until the first LOADING status, so
     * cancelling it on FAILURE or SUCCESS does nothing if no dialog was shown.
     */
    private var alert: AlertDialog? = null
    private val viewModel: CuponeraViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_cuponera)

        // The request starts before the observer is attached. LiveData still gives the observer
        // the current status once it becomes active.
        viewModel.getCupones()

        viewModel.responseStatus.observe(this) { status ->
            when (status) {
                is ResponseStatus.FAILURE -> {
                    alert?.cancel()
                    val txtCuponesDisable: TextView = findViewById(R.id.txtCuponesDisable)
                    txtCuponesDisable.visibility = View.VISIBLE
                }
                is ResponseStatus.SUCCESS -> {
                    alert?.cancel()
                    // The cast assumes that a SUCCESS from this view model carries a
                    // List<CuponesModel>. Each SUCCESS builds a new adapter that replaces the old
                    // one.
                    adapter = CuponeraAdapter(status.data as List<CuponesModel>) { cupon ->
                        startActivity(Intent(this, ActCuponeraDetail::class.java).also {
                            with(it) {
                                // These seven keys must match the ones ActCuponeraDetail reads, or
                                // that screen leaves the field empty.
                                putExtra("business_name", cupon.business_name)
                                putExtra("business_logo", cupon.business_logo)
                                putExtra("business_image", cupon.business_image)
                                putExtra("business_description", cupon.business_description)
                                putExtra("business_promotion", cupon.business_promotion)
                                putExtra("business_validity", cupon.business_validity)
                                putExtra("business_terms", cupon.business_terms)
                            }
                        })
                    }
                    val rvCuponera: RecyclerView = findViewById(R.id.rvCuponera)
                    rvCuponera.adapter = adapter
                }
                is ResponseStatus.LOADING -> {
                    showProgress()
                }
            }
        }

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            finish()
        }

    }

    private fun showProgress() {
        // The dialog cannot be cancelled, so Back and outside taps do not close it. Only a later
        // FAILURE or SUCCESS status closes it through alert.
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.coppel_layout_loading, null, false)
        layout.findViewById<TextView>(R.id.tvTitle).text = "Obteniendo cupones"
        layout.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."
        builder.setView(layout)
        alert = builder.create()
        alert!!.show()
    }

}
