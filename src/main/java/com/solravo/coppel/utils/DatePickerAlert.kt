package com.solravo.coppel.utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.DatePicker
import io.cordova.payjoy.R
import java.util.Calendar

class DatePickerAlert(private val act: Activity) {
    fun show (min:Int = 100, max:Int = 0,init:Int,setDate : (day:Int, month: Int, year:Int)-> Unit) {
        AlertDialog.Builder(act).apply {

            val view = act.layoutInflater.inflate(R.layout.coppel_dayout_date_picker, null)
            // The layout's root must be a DatePicker, or this cast throws ClassCastException.
            val v = view as DatePicker
            val c= Calendar.getInstance()
            c.timeInMillis = System.currentTimeMillis()
            val cMax= Calendar.getInstance()
            // Caps selection at the moment the dialog opens, so future dates cannot be picked.
            v.maxDate= cMax.timeInMillis
            // init is a year offset from the current date
            v.init(c.get(Calendar.YEAR) + init, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null)
            setNegativeButton("Cancelar") { dialog, _ ->
                dialog.cancel()
            }
            // DatePicker months are zero-based, so March arrives here as 3, not 2.
            setPositiveButton("Aceptar") { _, _ ->
                setDate(v.dayOfMonth,v.month + 1,v.year)
            }
            setView(v)
            show()
        }
    }
}
