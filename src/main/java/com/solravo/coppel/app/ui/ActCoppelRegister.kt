/*
 * Collects a new user's full name, birth date and gender, stores them in the "PayJoy" shared
 * preferences and then moves on to ActCoppelPhone. The birth date comes from DatePickerAlert. It
 * is shown as dd/MM/yyyy and saved as yyyy-MM-dd by convertirFormatoFecha. A tappable notice under
 * the form opens ActTerminosCondiciones through webView. The activity also observes the view
 * model's responseStatus: LOADING opens a blocking progress dialog kept in alert, and SUCCESS or
 * FAILURE cancel that dialog, with SUCCESS going on to ActCoppelCode.
 */
package com.solravo.coppel.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.solravo.ActTerminosCondiciones
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.app.vm.RegisterViewModel
import com.solravo.coppel.utils.DatePickerAlert
import dagger.hilt.android.AndroidEntryPoint
import io.cordova.payjoy.R
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class ActCoppelRegister : Hilt_ActCoppelRegister() {

    private val viewModel: RegisterViewModel by viewModels()

    private lateinit var inputFullName: TextInputEditText

    /**
     * Assigned from etDate in onCreate after the click listener that writes to it is registered;
     * the listener only runs on a tap, which comes after onCreate has finished.
     */
    lateinit var inputDate: TextInputEditText
    /**
     * 0 means no radio button is checked, and 1, 2 and 3 map to rbMasculino, rbFemenino and
     * rbOther; the value is saved as gender_id.
     */
    private var gender = 0
    /**
     * Holds the latest dialog from showProgress so the responseStatus observer can cancel it.
     */
    private var alert: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_register)
        inputFullName = findViewById(R.id.inputFullName)

        val etDate = findViewById<TextInputEditText>(R.id.inputFechaNacimiento)
        etDate.setOnClickListener {
            val datePicker = DatePickerAlert(this)
            datePicker.show(0, 10, 0) { dia, mes, año ->
                val formattedDate = String.format("%02d/%02d/%d", dia, mes, año)
                inputDate.setText(formattedDate)
            }
        }
        inputDate = etDate

        //T&C Clickable
        val tvTerminos = findViewById<TextView>(R.id.tvTerminos)
        // The span offsets below are character positions in this exact string, so any change to
        // the wording means recounting them.
        val message = "Al continuar aceptas Aviso de Privacidad y Términos y Condiciones. Te recomendamos leerlos."
        // Span ranges include the start and exclude the end: "Aviso de Privacidad" runs from 21 up
        // to 40, and "Términos" begins at 43.
        val spannable = SpannableString(message)

        // Define clickable spans for the two parts of the text
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(view: View) {
                webView("Aviso de Privacidad")
            }
        }

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(view: View) {
                webView("Términos y Condiciones")
            }
        }

        // Set clickable spans for the corresponding parts of the text
        spannable.setSpan(clickableSpan1, 21, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(clickableSpan2, 43, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTerminos.text = spannable
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        tvTerminos.movementMethod = LinkMovementMethod.getInstance()

        val rgGender = findViewById<RadioGroup>(R.id.rgGender)
        rgGender.setOnCheckedChangeListener {_,_->
            gender = if (findViewById<RadioButton>(R.id.rbMasculino).isChecked){
                1
            } else if(findViewById<RadioButton>(R.id.rbFemenino).isChecked){
                2
            } else if(findViewById<RadioButton>(R.id.rbOther).isChecked){
                3
            } else {
                0
            }
        }

        findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {
            // Each tap reports only the first empty field, and gender is not checked here, so 0
            // can be saved.
            if (inputFullName.text?.isEmpty() == true){
                inputFullName.error = "Campo obligatorio"
            } else if(inputDate.text?.isEmpty() == true){
                inputDate.error = "Campo obligatorio"
            } else {

                    val dateToConvert = inputDate.text
                    // SimpleDateFormat.parse throws ParseException on text that is not dd/MM/yyyy;
                    // the field is only filled from the picker, in that form.
                    val dateConverted = convertirFormatoFecha(dateToConvert.toString())

                    val editor =
                        this.getSharedPreferences("PayJoy", Context.MODE_PRIVATE).edit()
                    // Each apply queues an asynchronous write of the editor's pending changes, and
                    // all three keys land in the same "PayJoy" file.
                    editor.putString("FullName", inputFullName.text.toString()).apply()
                    editor.putString("birthday", dateConverted).apply()
                    editor.putInt("gender_id", gender).apply()
                    startActivity(Intent(this, ActCoppelPhone::class.java))
                    // Finishing removes this screen from the back stack, so Back from
                    // ActCoppelPhone does not return here.
                    finish()
            }
        }

        viewModel.responseStatus.observe(this){ responseStatus ->
            when (responseStatus) {
                is ResponseStatus.SUCCESS -> {
                    alert?.cancel()
                    startActivity(Intent(this, ActCoppelCode::class.java))
                    finish()
                }

                is ResponseStatus.FAILURE -> {
                    alert?.cancel()
                }

                is ResponseStatus.LOADING -> showProgress()

            }
        }
    }

    /**
     * Both recognized labels open the same ActTerminosCondiciones screen with no extras, and any
     * other text does nothing.
     */
    fun webView(texto:String) {
        if (texto == "Aviso de Privacidad"){
            val abrirPDF = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(abrirPDF)

        } else  if (texto == "Términos y Condiciones"){
            val abrirPDF = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(abrirPDF)
        }
    }

    /**
     * Clears both errors first. The when then stops at the first failing check, so at most one
     * error or the gender toast shows. Returns false if any check failed.
     */
    private fun checkFields(): Boolean {
        var isCorrect = true
        inputFullName.error = null
        inputDate.error = null
        when {
            inputFullName.text.toString().isEmpty() -> {
                inputFullName.error = "Campo requerido"
                isCorrect = false
            }

            inputDate.text.toString().isEmpty() -> {
                inputDate.error = "Campo requerido"
                isCorrect = false
            }
            gender == 0 -> {
                Toast.makeText(this, "Genero requerido", Toast.LENGTH_SHORT).show()
                isCorrect = false
            }
        }
        return isCorrect
    }

    /**
     * Uses the default locale for both patterns, so "05/03/1990" becomes "1990-03-05".
     */
    fun convertirFormatoFecha(fecha: String): String {
        val formatoEntrada = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val formatoSalida = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fechaObjeto = formatoEntrada.parse(fecha)
        return formatoSalida.format(fechaObjeto)
    }

    /**
     * Builds a new non-cancelable dialog on each call and overwrites alert, so the observer can
     * only cancel the most recent one.
     */
    private fun showProgress(){
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val itemView =
            LayoutInflater.from(this).inflate(R.layout.coppel_layout_loading, null, false)
        itemView.findViewById<TextView>(R.id.tvTitle).text = "Registrando usuario"
        itemView.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."
        builder.setView(itemView)
        alert = builder.create()
        alert!!.show()
    }
}
