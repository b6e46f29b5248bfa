/*
 * Shows a scrolling list of coupons, one row inflated from item_cuponera per entry. For each
 * position, onBindViewHolder hands that coupon to ViewHolder.bind, which fills three text views,
 * loads two images with Picasso and wires the row's button to the caller's callBack.
 */
package com.solravo.coppel.app.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravo.coppel.domain.model.CuponesModel
import com.squareup.picasso.Picasso
import io.cordova.payjoy.R

class CuponeraAdapter(
    private var cupones: List<CuponesModel>,
    private val callBack: (CuponesModel) -> Unit,
) : RecyclerView.Adapter<CuponeraAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return cupones.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cuponera, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cupon = cupones[position]
        holder.bind(cupon)
    }

    /**
     * Declared inner so bind can reach the adapter's callBack.
     */
    inner class ViewHolder(private val item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Views are looked up on every bind, since the holder caches none.
         */
        fun bind(cupon: CuponesModel) {
            item.findViewById<TextView>(R.id.tvTitleCupon).text = cupon.business_name
            item.findViewById<TextView>(R.id.tvDescription).text = cupon.business_description
            item.findViewById<TextView>(R.id.tvDescuento).text = cupon.business_promotion

            Picasso.with(item.context).load(cupon.business_image)
                .into(item.findViewById<ImageView>(R.id.ivTicketQR))

            Picasso.with(item.context).load(cupon.business_logo)
                .into(item.findViewById<ImageView>(R.id.ivLogoCupon))

            item.findViewById<Button>(R.id.btnVerMas).apply {
                // Recycled rows get a new listener on each bind, so a tap always reports the
                // coupon currently shown.
                setOnClickListener {
                    callBack(cupon)
                }
            }
        }
    }
}
