/*
 * Collects a code from the user, checks connectivity and runtime permissions, and then hands the
 * code to ExtendedValidationActivity for a result, showing dialogs based on that result or on the
 * view model's response status. onCreate wires the continue button to validate, requests any
 * missing permissions, greets the user by the stored name, and offers a reset that clears stored
 * preferences and returns to registration. validate only proceeds when airplane mode is off, Wi-Fi
 * is not connected and mobile data reads as enabled. One alert field is shared by the loading
 * dialog and the message dialogs, so each new dialog replaces the handle used to cancel the
 * previous one.
 */
package com.solravo.coppel.app.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.solravo.ConnectionWarningActivity
import com.solravo.ExtendedValidationActivity
import com.solravo.MainActivity
import com.solravo.coppel.app.ResponseStatus
import com.solravo.coppel.app.models.UpdateUserCouponModel
import com.solravo.coppel.app.vm.CouponViewModel
import dagger.hilt.android.AndroidEntryPoint
import io.cordova.payjoy.R
import solravo.Utils.Utils

@AndroidEntryPoint
class ActCoppelCode : Hilt_ActCoppelCode() {

    /**
     * Set only by checkIfCellularDataIsEnabled. It stays at its previous value (initially false)
     * if the reflective lookup throws, and while it is false validate never launches validation.
     */
    private var mobileDataEnabled: Boolean = false

    private lateinit var inputCode: TextInputEditText
    private val viewModel: CouponViewModel by viewModels()
    /**
     * Holds whichever dialog was shown last. The observer cancels it on SUCCESS and FAILURE, which
     * closes the loading dialog before a message dialog takes its place.
     */
    private var alert: AlertDialog? = null

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Request code used for the initial permission prompt issued from onCreate.
     */
    private val FIRST_PERMISSION_REQUEST = 111

    /**
     * Same contents as permissions below. This array decides what askForPermissions requests,
     * while the other decides what hasPermissions checks.
     */
    private val permissions_needed = arrayOf(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.WRITE_CONTACTS,
        android.Manifest.permission.READ_CONTACTS,
        android.Manifest.permission.POST_NOTIFICATIONS
    )
    private val permissions = arrayOf(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.WRITE_CONTACTS,
        android.Manifest.permission.READ_CONTACTS,
        android.Manifest.permission.POST_NOTIFICATIONS

    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_code)

        inputCode = this@ActCoppelCode.findViewById(R.id.inputCode)
        val btnContinue: AppCompatButton = this@ActCoppelCode.findViewById(R.id.btnContinue)
        btnContinue.setOnClickListener {
            validate()
        }

        // Only the permissions still denied are requested (see askForPermissions).
        if (!hasPermissions()) {
            askForPermissions(FIRST_PERMISSION_REQUEST)
        }
        var payJoyPreferences = getSharedPreferences("PayJoy", MODE_PRIVATE)
        // Defaults to an empty string, so the greeting shows only its prefix when no name has been
        // saved.
        var fullName = payJoyPreferences.getString("FullName", "")
        this@ActCoppelCode.findViewById<TextView>(R.id.tvName).text = "Bienvenido " + fullName


        val backToRegister = this.findViewById<TextView>(R.id.tvCreateRegister)

        backToRegister.setOnClickListener {
            // Resets state written by other screens before switching to registration: flags are
            // cleared, contacts and JSON data are blanked, the stored name is removed and link
            // data is emptied. Each key uses its own editor with an asynchronous apply. finish
            // afterwards keeps Back from returning here.
            val sharedPreferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("SendEmergency", false).apply()
            sharedPreferences.edit().putLong("time", 0).apply()
            sharedPreferences.edit().putBoolean("suspendCoupom", true).apply()
            sharedPreferences.edit().putString("emergencyContacts", "").apply()
            sharedPreferences.edit().putBoolean("ActTutorialEmergency", false).apply()
            sharedPreferences.edit().putBoolean("saveContact", false).apply()

            sharedPreferences.edit().putString("jsondata", null).apply()

            getSharedPreferences("PayJoy", Context.MODE_PRIVATE).edit().remove("FullName").apply()

            val share = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE)
            share.edit().putBoolean("CuponEnableDis", false).apply()
            share.edit().putBoolean("EmergencyBtnActive", false).apply()
            share.edit().putString("Acitivty", "").apply()

            val dynamicLink = getSharedPreferences("DynamicLink", Context.MODE_PRIVATE)
            dynamicLink.edit().putString("phonenumber", "").apply()
            dynamicLink.edit().putString("uniqueid", "").apply()
            dynamicLink.edit().putString("deepLink", "").apply()
            val intent = Intent(this, ActCoppelRegister::class.java)
            startActivity(intent)
            finish()
        }

        // The observer is tied to this activity's lifecycle. LOADING shows the blocking progress
        // dialog, SUCCESS opens MainActivity and finishes, and FAILURE shows a message dialog. Any
        // other state is ignored.
        viewModel.responseStatus.observe(this) {
            when (it) {
                is ResponseStatus.LOADING -> {

                    showProgress()

                }

                is ResponseStatus.SUCCESS -> {

                    alert?.cancel()
                    //funcion si es todo correcto
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()


                }

                is ResponseStatus.FAILURE -> {
                    alert?.cancel()

                    // The error is compared by exact text. Only this one message gets the friendly
                    // not-found dialog, and any other wording is shown raw in the generic branch.
                    if (it.error as String == "Cupón no existente") {
                        showAlert(
                            "El código no existe",
                            "Por favor verifica el código y asegúrate de que sea correcto."
                        )
                    } else {
                        showAlert(
                            "Error",
                            it.error.toString()
                        )
                    }
                }

                else -> {}
            }

        }

    }

    private fun saveAnswer() {

        // Writes the typed code into the process-wide model held by UpdateUserCouponModelInfo, so
        // every reader of infoModel sees the last code saved here.
        val answerModel: UpdateUserCouponModel = UpdateUserCouponModelInfo.infoModel
        answerModel.coupon = inputCode.text.toString()
    }

    private fun validate() {


        // Airplane mode short-circuits every later check.
        if (Utils.isAirplaneModeOn(this)) {
            val warningConnectivityActivityIntent =
                Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true)
            startActivity(warningConnectivityActivityIntent)
            return
        }

        // Wi-Fi is checked twice. The first check probes mobile data, which updates
        // mobileDataEnabled and may open the warning screen. The second picks the branch. Example:
        // with Wi-Fi off and data on, the flag is true and the flow moves on to the field and
        // permission checks. With Wi-Fi on, the warning opens with isCellularDataEnabled true and
        // data is never probed.
        if (!Utils.isWifiConnected(this)) {
            checkIfCellularDataIsEnabled()
        }
        if (!Utils.isWifiConnected(this)) {
            if (mobileDataEnabled) { //With data enabled
                // The flow continues only when Utils.couponFieldCheck returns true for the typed
                // text.
                if (Utils.couponFieldCheck(this, inputCode.text.toString())) {
                    if (hasPermissions()) {

                        val intent = Intent(this, ExtendedValidationActivity::class.java)
                        // The code is also persisted under the key "cupon" so it survives after
                        // this activity is gone.
                        val cuponPreferences = getSharedPreferences("CUPON", MODE_PRIVATE)
                        val cuponEditor = cuponPreferences.edit()
                        cuponEditor.putString("cupon", inputCode.text.toString()).apply()
                        intent.putExtra("couponValue", inputCode.text.toString())
                        intent.putExtra("isFromCoppel", true)
                        // Request code 100 is not checked in onActivityResult, which reacts to any
                        // canceled result that carries data.
                        startActivityForResult(intent, 100)
                    } else {
                        showPermissionDeniedDialogWithSettingsOption()
                    }
                }

            }


        } else { //On wifi
            val warningConnectivityActivityIntent =
                Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true)
            startActivity(warningConnectivityActivityIntent)
        }


    }

    /**
     * Shown when every other check passes but a permission in permissions is still missing. The
     * positive button leads to this app's settings page, where the user can grant the permission
     * manually.
     */
    private fun showPermissionDeniedDialogWithSettingsOption() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permisos Denegados")
        builder.setMessage("Los permisos de ubicación y contactos son necesarios para utilizar la aplicación. Por favor, concede los permisos en la configuración de la aplicación.")
        builder.setPositiveButton("Abrir configuración") { dialog, _ ->
            dialog.dismiss()
            openAppSettings()
        }
        builder.setNegativeButton("Cancelar") { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's package name makes the settings action open this
        // app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }


    /**
     * Returns true below Android M, where permissions are granted at install. Otherwise it returns
     * false at the first permission that is not granted.
     */
    fun hasPermissions(): Boolean {
        var result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (p in permissions) {
                result = ContextCompat.checkSelfPermission(this, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            }
            return true
        }
        return true
    }


    /**
     * Reads the mobile-data state by looking up a declared method on the runtime class of
     * ConnectivityManager. Any exception, such as a missing method, a refused access or a
     * non-Boolean result, is only logged. When the result is false, the warning screen opens, and
     * validate still evaluates the flag afterwards.
     */
    private fun checkIfCellularDataIsEnabled() {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // Hidden API, reached through reflection
            val cmClass = Class.forName(cm.javaClass.name)
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.setAccessible(true)
            mobileDataEnabled = method.invoke(cm) as Boolean
            if (!mobileDataEnabled) {
                val warningConnectivityActivityIntent =
                    Intent(this, ConnectionWarningActivity::class.java)
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", false)
                startActivity(warningConnectivityActivityIntent)
            }
        } catch (e: Exception) {
            Log.e("Error: ", e.message ?: e.toString())
        }
    }

    private fun showProgress() {

        // Not cancelable, so the user cannot dismiss it while the request is pending. It is stored
        // in alert so the observer can close it.
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)

        val root =  LayoutInflater.from(this).inflate(R.layout.coppel_layout_loading, null, false)

       root.findViewById<TextView>(R.id.tvTitle).text = "Validando código"
       root.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."

        builder.setView(root)

        alert = builder.create()
        alert?.show()

    }

    /**
     * Also not cancelable, so only the retry view dismisses it. It overwrites alert, so an earlier
     * dialog still on screen loses its handle.
     */
    private fun showAlert(title: String, description: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val root =  LayoutInflater.from(this).inflate(R.layout.coppel_layout_alert, null, false)
        root.findViewById<TextView>(R.id.tvTitle).text = title
        root.findViewById<TextView>(R.id.tvDesc).text = description

        root.findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            this.alert?.dismiss()
        }

        builder.setView(root)
        this.alert = builder.create()
        this.alert?.show()
    }


    /**
     * Gathers only the entries of permissions_needed that are not yet granted and requests them in
     * one call. Nothing is requested when all are granted. Example: with location granted and
     * contacts denied, the request holds the two contacts permissions, plus notifications if that
     * one is also missing.
     */
    fun askForPermissions(request_code: Int) {
        var permissions_denied: MutableList<String> = ArrayList()
        for (p in permissions_needed) {
            val result = ContextCompat.checkSelfPermission(this, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions_denied.add(p)
            }
        }
        if (!permissions_denied.isEmpty()) {
            val permissions_denied_array =
                permissions_denied.toTypedArray<String>()
            ActivityCompat.requestPermissions(
                this,
                permissions_denied_array,
                request_code
            )
        }
    }

    /**
     * Process-wide holder: one model instance is shared by every instance of this activity and
     * lasts as long as the process.
     */
    object UpdateUserCouponModelInfo {
        var infoModel: UpdateUserCouponModel = UpdateUserCouponModel()
    }

    /**
     * Only canceled results carrying an Intent are handled, so OK results and canceled results
     * without data do nothing here. A missing "result" extra falls back to a placeholder text
     * shown in the generic error dialog, while two exact strings map to specific dialogs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CANCELED && data != null) {
            val result = data.getStringExtra("result") ?: "Not found"
            // show dialogue
            if (result == "El cupón no existe") {
                showAlert(
                    "El código no existe",
                    "Por favor verifica el código y asegúrate de que sea correcto."
                )
            } else if (result == "En uso") {
                showAlert(
                    "El código ya fue utilizado",
                    "El cupón que ingresaste ya ha sido utilizado anteriormente y no puede ser usado nuevamente."
                )
            } else {
                showAlert(
                    "Error",
                   result.toString()
                )
            }
        }
    }


}
