/*
 * Collects a ten-digit phone number twice, checks it with CheckPhoneBlackList and, depending on
 * the JSON reply, either shows the reply's message or saves the number and moves to the tag
 * screen. The continue button validates both fields, then checkBlackList shows a blocking progress
 * dialog and hands the number to the check, whose delegate passes the raw reply text to
 * processResultValidateBlackList. The single alert field holds whichever dialog was created last,
 * so the progress dialog is dismissed through it before showAlert overwrites it.
 */
package com.solravo.coppel.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.solravo.ActTerminosCondiciones
import com.solravo.coppel.app.api.CheckPhoneBlackList
import com.solravo.coppel.app.models.BlackListModel
import com.solravo.publifon3.utils.Publfon3Utils
import io.cordova.payjoy.R
import org.json.JSONException
import org.json.JSONObject

class ActCoppelPhone : AppCompatActivity(), CheckPhoneBlackList.OnValidateResult {
    private lateinit var inputPhone: TextInputEditText
    private lateinit var inputPhoneConfirm: TextInputEditText
    /**
     * Holds the progress dialog or the message dialog, whichever was created last; null until the
     * first check starts.
     */
    private var alert: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_phone)
        inputPhone = findViewById(R.id.inputPhone)
        inputPhoneConfirm = findViewById(R.id.InputPhoneConfimr)
        val tvTerminos = findViewById<TextView>(R.id.tvTerminos)
        val spannableString = SpannableString("Al continuar aceptas Aviso de Privacidad y Términos y Condiciones. Te recomendamos leerlos.")
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                webView("Aviso de Privacidad")
            }
        }
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                webView("Términos y Condiciones")
            }
        }
        // Spans cover "Aviso de Privacidad" and "Términos y Condiciones" in the text above
        spannableString.setSpan(clickableSpan1, 21, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // End offsets are exclusive and hard-coded, so any change to the sentence means recounting
        // them; the first span starts at 21 because "Al continuar aceptas " is 21 characters.
        spannableString.setSpan(clickableSpan2, 43, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTerminos.text = spannableString
        // LinkMovementMethod routes taps on the spans to their onClick; without it the text does
        // not respond to taps.
        tvTerminos.movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {
            // This check only marks the field and does not stop the chain below, so a short first
            // number still reaches the equality test; for example 9 digits against a valid
            // 10-digit confirmation sets this error and also shows the mismatch toast.
            if (inputPhone.text.toString().length <= 9) {
                inputPhone.error = "El número debe contener 10 digitos: Lada + Teléfono"
            }
            if (inputPhoneConfirm.text.toString().length <= 9) {
                inputPhoneConfirm.error = "El número debe contener 10 digitos: Lada + Teléfono"
            } else if (TextUtils.equals(inputPhone.text.toString(), inputPhoneConfirm.text.toString())
                    && inputPhone.text.toString().length == 10 && inputPhoneConfirm.text.toString().length == 10
            ) {
                // Reached only when both texts are equal and exactly 10 characters long; two equal
                // 11-character numbers fall through to the toast.
                checkBlackList()
            } else {
                Toast.makeText(this@ActCoppelPhone, R.string.phone_match_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun checkBlackList() {
        showProgress()
        val blackList = BlackListModel(inputPhone.text.toString())
        // Publfon3Utils.createBlackList builds the request from the model, and the delegate
        // forwards the reply to processResultValidateBlackList, which closes the progress dialog
        // shown above.
        val task = CheckPhoneBlackList(Publfon3Utils.createBlackList(blackList)).apply {
            delegate = CheckPhoneBlackList.OnValidateResult { result: String ->
                processResultValidateBlackList(result)
            }
        }
        task.execute()
    }

    private fun showProgress() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.coppel_layout_loading, null, false).apply {
            findViewById<TextView>(R.id.tvTitle).text = "Válidando teléfono"
            findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."
        }
        builder.setView(view)
        alert = builder.create()
        alert!!.show()
    }

    private fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.coppel_layout_alert, null, false).apply {
            findViewById<TextView>(R.id.tvTitle).text = message
            // Retry only closes the message dialog; the user edits the fields and presses continue
            // again to start a new check.
            findViewById<TextView>(R.id.tvRetry).setOnClickListener {
                alert?.dismiss()
            }
        }
        builder.setView(view)
        alert = builder.create()
        alert!!.show()
    }

    /**
     * Both recognised labels open the same ActTerminosCondiciones screen; any other text does
     * nothing.
     */
    fun webView(texto: String) {
        if (texto == "Aviso de Privacidad") {
            val intent = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(intent)
        } else if (texto == "Términos y Condiciones") {
            val intent = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(intent)
        }
    }

    override fun processResultValidateBlackList(result: String) {
        val json = JSONObject(result)
        try {
            val valid = json.getBoolean("result")
            val message = json.getString("message")
            // A true result keeps the user on this screen: the progress dialog is closed and the
            // reply's message is shown.
            if (valid) {
                alert?.dismiss()
                showAlert(message)
            } else {
                // A false result stores the number under phonePayJoy in the private PayJoy
                // preferences, then opens ActCoppelTag and finishes so back does not return here.
                getSharedPreferences("PayJoy", MODE_PRIVATE)
                        .edit()
                        .putString("phonePayJoy", inputPhone.text.toString())
                        .apply()
                val intent = Intent(this, ActCoppelTag::class.java)
                startActivity(intent)
                finish()
            }
        } catch (e: JSONException) {
            // Reached when "result" or "message" is missing or has the wrong type; the message is
            // read again here to show it.
            e.printStackTrace()
            val message = json.getString("message")
            alert?.dismiss()
            showAlert(message)
        }
    }
}
