/*
 * Shows a dialog with Accept and Cancel buttons around a date picker that cannot go past today,
 * and reports the picked date through a callback.
 */
package com.solravo.coppel.utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.DatePicker
import io.cordova.payjoy.R
import java.util.Calendar

class DatePickerAlert(private val act: Activity) {
    fun show (min:Int = 100, max:Int = 0,init:Int,setDate : (day:Int, month: Int, year:Int)-> Unit) {
        AlertDialog.Builder(act).apply {

            val datePicker = act.layoutInflater.inflate(R.layout.coppel_dayout_date_picker, null) as DatePicker
            val calendar= Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            val cMax= Calendar.getInstance()
            // Caps the selectable dates at the moment the dialog opens.
            datePicker.maxDate= cMax.timeInMillis
            // init is a year offset from the current date
            datePicker.init(calendar.get(Calendar.YEAR) + init, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
            // Cancelling closes the dialog without calling setDate.
            setNegativeButton("Cancelar") { dialog, _ ->
                dialog.cancel()
            }
            setPositiveButton("Aceptar") { _, _ ->
                setDate(datePicker.dayOfMonth,datePicker.month + 1,datePicker.year)
            }
            setView(datePicker)
            show()
        }
    }
}
