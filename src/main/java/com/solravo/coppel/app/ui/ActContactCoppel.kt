/*
 * Contact screen whose button opens a WhatsApp chat with a fixed phone number through a view
 * intent, and whose return icon closes the screen.
 */
package com.solravo.coppel.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.cordova.payjoy.R

class ActContactCoppel : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_contact_coppel)
        var btnCall: Button = findViewById(R.id.btnCallMobileAssist)
        btnCall.setOnClickListener({
            openWhatsapp()
        })

        val ivReturn: ImageView = findViewById(R.id.ivReturn)
        ivReturn.setOnClickListener { finish() }
    }

    fun openWhatsapp() {
        val phoneNumber = "+525500000000"
        val url = "https://api.whatsapp.com/send?phone=$phoneNumber"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // resolveActivity returns null when no installed app handles the link, so a toast is shown
        // instead of a start that would throw ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "WhatsApp no está instalado", Toast.LENGTH_SHORT).show()
        }
    }

}
