/*
 * Shows one coupon in full. onCreate reads the seven string extras that ActCuponera puts on the
 * intent and writes five of them into text views. It loads the logo and image URLs into image
 * views with Picasso. getStringExtra returns null for a missing key, and a TextView set to null
 * shows no text.
 */
package com.solravo.coppel.app.ui.dashboard

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import io.cordova.payjoy.R

class ActCuponeraDetail : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_cuponera_detail)


        val intent = intent
        val business_name = intent.getStringExtra("business_name")
        val business_logo = intent.getStringExtra("business_logo")
        val business_image = intent.getStringExtra("business_image")
        val business_description = intent.getStringExtra("business_description")
        val business_promotion = intent.getStringExtra("business_promotion")
        val business_validity = intent.getStringExtra("business_validity")
        val business_terms = intent.getStringExtra("business_terms")


        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvTitleCupon).text = business_name
        findViewById<TextView>(R.id.tvDescuento).text = business_promotion
        findViewById<TextView>(R.id.tvDescription).text = business_description
        findViewById<TextView>(R.id.tvVigencia).text = business_validity
        findViewById<TextView>(R.id.Tvterminos).text = business_terms

        // Picasso loads in the background and fills each ImageView when its download finishes, so
        // the text appears before the images.
        Picasso.with(this).load(business_logo).into(findViewById<ImageView>(R.id.ivLogoCupon))
        Picasso.with(this).load(business_image).into(findViewById<ImageView>(R.id.ivTicketQR))
    }
}
