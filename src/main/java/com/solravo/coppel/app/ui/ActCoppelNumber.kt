/*
 * Asks for a phone number twice and checks both entries when Continue is tapped. checkFields marks
 * the first field that fails with an error message, and the two dialog helpers build
 * non-cancelable dialogs from a layout, keeping the current one in alert.
 */
package com.solravo.coppel.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import io.cordova.payjoy.R

@AndroidEntryPoint
class ActCoppelNumber : Hilt_ActCoppelNumber() {

    private lateinit var inputNumber: TextInputEditText
    private lateinit var inputConfirmNumber: TextInputEditText

    private var alert: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_coppel_number)

        inputNumber = findViewById(R.id.inputNumber)
        inputConfirmNumber = findViewById(R.id.inputConfirmNumber)

        findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {
            checkFields()
        }
    }



    private fun checkFields(): Boolean {

        // Clears errors from the previous tap so a field that is now valid does not keep a stale
        // message.
        inputNumber.error = null
        inputConfirmNumber.error = null

        // Counts characters of the text, so anything of length 10 or more passes; for example
        // "12345" fails here and the confirmation is not checked.
        if(inputNumber.text.toString().length < 10) {
            inputNumber.error = "Número inválido"
            return false

        }

        // Exact string comparison: 5512345678 against 5512345679 sets the error on the
        // confirmation field only.
        if(inputConfirmNumber.text.toString() != inputNumber.text.toString()) {
            inputConfirmNumber.error = "Número no coincide"
            return false
        }

        return true

    }

    private fun showProgress() {

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, R.style.AlertDialogStyle)
        // Not cancelable, so the dialog stays until code dismisses it through alert.
        builder.setCancelable(false)

        val inflater = LayoutInflater.from(this)
        val viewLoader: View = inflater.inflate(R.layout.coppel_layout_loading, null, false)

        viewLoader.findViewById<TextView>(R.id.tvTitle).text = "Validando código"
        viewLoader.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."

        builder.setView(viewLoader)

        alert = builder.create()
        alert!!.show()

    }

    private fun showAlert(title: String, description: String) {

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)

        val inflater = LayoutInflater.from(this)
        val viewLoader: View = inflater.inflate(R.layout.coppel_layout_alert, null, false)

        viewLoader.findViewById<TextView>(R.id.tvTitle).text = title
        viewLoader.findViewById<TextView>(R.id.tvDesc).text = description

        // By the time the user can tap, alert holds the dialog created below, so this closes that
        // same dialog.
        viewLoader.findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            alert?.cancel()
        }

        builder.setView(viewLoader)

        alert = builder.create()
        alert!!.show()
    }


}
