/*
 * Requests an assistance call. The button opens a confirmation dialog, and confirming it runs
 * sendCalls. sendCalls builds MakeCallParams from a fixed destination number plus the coupon code
 * and coordinates saved in shared preferences. It then sends them through VozWebServices. The
 * activity registers itself as the call delegate, and onMakeCallResponse leaves the reply unused.
 */
package com.solravo.coppel.app.ui.dashboard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solravo.voz.VozActivity
import io.cordova.payjoy.R
import solravo.voz.DialActivity.AsyncDBQuery
import solravo.voz.DialActivity.AsyncDBQuery.queryAction
import solravo.voz.WebServices.VozWebServices
import solravo.voz.WebServices.VozWebServices.MakeCallParams
import solravo.voz.WebServices.VozWebServices.MakeCallResponse
import org.json.JSONObject

class ActMobileAssist : AppCompatActivity(), MakeCallResponse {
    private lateinit var sharedPreferences : SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_mobile_assist)

        findViewById<Button>(R.id.btnCallMobileAssist).setOnClickListener {
            dialogOpen()
        }

        // sendCalls reads from these preferences. They are assigned here in onCreate, before the
        // button can be tapped, so the lateinit field is set by the time sendCalls runs.
        sharedPreferences = getSharedPreferences("com.solravo",
            Activity.MODE_PRIVATE)

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    fun dialogOpen() {
        val builder = AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so it closes only through the two views wired below.
        builder.setCancelable(false)
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.layout_custom_alert, null)
        layout.findViewById<ImageView>(R.id.ivCustomAlertIcon).setImageResource(R.drawable.ic_mobile_assist)
        layout.findViewById<TextView>(R.id.tvCustomAlertTitle).text =
            "¿Estás seguro/a de que deseas realizar una llamada a Mobile Assist?"
        layout.findViewById<TextView>(R.id.tvCustomAlertDesc).text =
            "En menos de 10 segundos, recibirás una llamada que te conectará instantáneamente con el servicio de Mobile Assist , lo que te brindará una atención rápida y efectiva."
        builder.setView(layout)

        val alertDialog = builder.create()

        // sendCalls only starts the request, and the dialog is dismissed at once without waiting
        // for the reply.
        layout.findViewById<View>(R.id.txtLlamar).setOnClickListener {

            sendCalls()
            alertDialog.dismiss()
        }
        layout.findViewById<View>(R.id.txtCancelar).setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    fun sendCalls() {
        val number = "5512345678"
        val callParams = MakeCallParams()
        // Gives an empty string when no coupon code has been stored.
        callParams.coupon = sharedPreferences.getString("couponCode", "")

        Log.e("Phone_number coupon: ",callParams.coupon)

        callParams.destinationNumber = number
        Log.e("Phone_number: ",callParams.destinationNumber)
        val latitude = VozActivity.latitude
        // A missing key falls back to "0.0", which parses to 0.0. A stored value that is not a
        // number makes parseDouble throw NumberFormatException.
        callParams.lat = java.lang.Double.parseDouble(sharedPreferences.getString("latitude", "0.0"))
        callParams.lng = java.lang.Double.parseDouble(sharedPreferences.getString("longitude", "0.0"))
        val wsClient = VozWebServices(this)
        // The delegate is set before makeCall so that the reply goes to onMakeCallResponse.
        wsClient.makeCallDelegate = this
        wsClient.makeCall(callParams, null)
    }

    override fun onMakeCallResponse(response: JSONObject?) {
    }

    private fun updateCallsRecycler() {
        val callsQuery = AsyncDBQuery()
        val callsParams = AsyncDBQuery.AsyncParams()
        callsParams.context = this
        callsParams.limit = 20
        callsParams.query = queryAction.getLimit
        callsQuery.execute(callsParams)
    }
}
