/*
 * Entry screen that first sends users whose "isLinked" flag is true in the "com.solravo"
 * preferences to ActCoppelDashboard through Publfon3Utils.sendToActivity. It then offers a start
 * button leading to ActCoppelPhone and asks for location, contacts and notification permissions.
 */
package com.solravo.coppel.app.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.solravo.publifon3.utils.Publfon3Utils
import io.cordova.payjoy.R

class ActCoppelSplash : AppCompatActivity() {

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_splash)
        checkCoupon()
        // Finishing keeps Back from ActCoppelPhone from returning to the splash.
        findViewById<AppCompatButton>(R.id.btnStart).setOnClickListener {
            startActivity(Intent(this, ActCoppelPhone::class.java))
            finish()
        }
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS
        )
        // Activity.requestPermissions exists only from API 23, and 100 is the request code that
        // the result callback receives.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 100)
        }
    }

    private fun checkCoupon() {
        val sharedPreferences = applicationContext.getSharedPreferences("com.solravo", MODE_PRIVATE)
        // This flag is read from the "com.solravo" preferences file and defaults to false when
        // absent.
        val hasLinkedCoupon = sharedPreferences.getBoolean("isLinked", false)
        // A false or missing flag leaves the user on this screen.
        if (hasLinkedCoupon == true){
            Publfon3Utils.sendToActivity(this, ActCoppelDashboard::class.java, "")
        }
    }
}
