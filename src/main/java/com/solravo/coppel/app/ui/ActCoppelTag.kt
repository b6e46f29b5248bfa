/*
 * Runs the tag-entry screen: a typed tag is checked locally, then sent through a chain of three
 * asynchronous requests, and the resulting coupon is passed on to an extended validation screen.
 * Each request's callback starts the next one: the user-creation result stores an id and starts
 * the tag check, the tag check may start the dispatch, and the dispatch result yields the coupon
 * name for validate. The alert field holds whichever dialog was shown last, so each failure path
 * dismisses the progress dialog before showing an error. The tag field and the shared
 * CreateUserModelInfo model are filled before the first request and read by later steps.
 */
package com.solravo.coppel.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.solravo.ActTerminosCondiciones
import com.solravo.ConnectionWarningActivity
import com.solravo.ExtendedValidationActivity
import com.solravo.coppel.app.api.CheckTag
import com.solravo.coppel.app.api.CreateUserPayJoy
import com.solravo.coppel.app.api.DispatchSingle
import com.solravo.coppel.app.models.CreateUserModel
import com.solravo.coppel.app.models.DeviceTagModel
import com.solravo.coppel.app.vm.CouponViewModel
import com.solravo.publifon3.utils.Publfon3Utils
import io.cordova.payjoy.R
import solravo.Utils.Utils
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements the three callback interfaces, so the same instance receives every step of the
 * request chain.
 */
class ActCoppelTag : AppCompatActivity(), CreateUserPayJoy.OnValidateResult, CheckTag.OnValidateResult,
    DispatchSingle.OnValidateResult {

    /**
     * Singleton object, so the model it holds is shared by every instance of this activity in the
     * process and keeps values from earlier submissions.
     */
    object CreateUserModelInfo{
        var infoModel = CreateUserModel()
    }

    private val viewModel: CouponViewModel by viewModels()
    /**
     * Points to the last dialog created by showProgress or showAlert; showing a new one replaces
     * the reference without dismissing the old one.
     */
    private var alert : AlertDialog? = null
    /**
     * Set only in checkWifi, just before the request chain starts; checkTag and the tag-check
     * callback read it and would throw if it were never set.
     */
    private lateinit var tag: String
    /**
     * Written only by checkIfCellularDataIsEnabled and kept between calls, so a stale value stays
     * in effect if a later reflection call fails.
     */
    private var mobileDataEnabled = false
    /**
     * hasPermissions requires every one of these four to be granted before any request is sent or
     * the coupon screen is opened.
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CONTACTS
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_tag)

        val inputCode = findViewById<TextView>(R.id.inputCode)
        // AllCaps upper-cases typed letters, so the uppercase-only pattern in validarTextView also
        // accepts tags typed in lowercase.
        inputCode.filters = arrayOf(InputFilter.AllCaps())
        val tvTerminos = findViewById<TextView>(R.id.tvTerminos)

        val spannableString = SpannableString("Al continuar aceptas Aviso de Privacidad y Términos y Condiciones. Te recomendamos leerlos.")

        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                webView("Aviso de Privacidad")
            }
        }

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                webView("Términos y Condiciones")
            }
        }

        // The span offsets are fixed character positions in the literal above; for example, 21 to
        // 40 covers the 19 characters of the first link phrase. They must be recomputed if the
        // sentence text changes.
        spannableString.setSpan(clickableSpan1, 21, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, 43, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTerminos.text = spannableString
        tvTerminos.movementMethod = LinkMovementMethod.getInstance()

        val btnContinue = findViewById<AppCompatButton>(R.id.btnContinue)

        btnContinue.setOnClickListener {
            // Trimming first means surrounding spaces do not make an otherwise valid tag fail the
            // pattern.
            val textoTextView = inputCode.text.toString().trim()
            var esValido = validarTextView(textoTextView)

            if (esValido) {
                checkWifi(textoTextView)
            } else {
                showAlert("El tag no existe")
            }

        }
    }

    /**
     * Gates the start of the request chain on connectivity and permissions; only when every check
     * passes are the tag, the saved answers and the user-creation request used.
     */
    private fun checkWifi(textoTextView: String) {

        if (Utils.isAirplaneModeOn(this)) {
           val warningConnectivityActivityIntent = Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true)
            startActivity(warningConnectivityActivityIntent)
            return
        }

        // The cellular probe runs only without Wi-Fi, and it may open its own warning screen when
        // mobile data is off.
        if (!Utils.isWifiConnected(this)) {
            checkIfCellularDataIsEnabled()
        }

        // The chain proceeds only over mobile data; a Wi-Fi connection instead opens the warning
        // screen with isCellularDataEnabled set to true.
        if (!Utils.isWifiConnected(this)){
            if (mobileDataEnabled) {

                if (hasPermissions()) {

                    tag = textoTextView

                    saveAnswer()
                    submitCreateUserPayJoy()

                } else {
                    showPermissionDeniedDialogWithSettingsOption()
                }
            }
        } else {
            val warningConnectivityActivityIntent = Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true)
            startActivity(warningConnectivityActivityIntent)
        }

    }

    private fun validarTextView(texto: String): Boolean {
        // Requires a leading D followed by three to eight capital letters, so the length is 4 to
        // 9: "DABC" passes, while "DAB" and "D123" fail.
        val patron = "^D[A-Z]{3,8}$"
        val regex = Regex(patron)
        return regex.matches(texto)
    }

    /**
     * Shows a non-cancelable error dialog that closes only through the retry text; the message
     * becomes the title, and the description is always the same check-your-code text.
     */
    private fun showAlert(message: String) {
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        dialog.setCancelable(false)
        val view =
            LayoutInflater.from(this).inflate(R.layout.coppel_layout_alert, null, false)

        val titleTextView: TextView = view.findViewById(R.id.tvTitle)
        val descTextView: TextView = view.findViewById(R.id.tvDesc)
        val retryTextView: TextView = view.findViewById(R.id.tvRetry)

        titleTextView.text = message
        descTextView.text = "Por favor verifica el código y asegúrate de que sea correcto."

        retryTextView.setOnClickListener {
            alert?.dismiss()
        }

        dialog.setView(view)
        alert = dialog.create()
        alert!!.show()
    }

    /**
     * Both recognised labels open the same terms screen; any other text does nothing.
     */
    fun webView(texto: String) {
        if (texto == "Aviso de Privacidad") {
            val intent = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(intent)
        } else if(texto == "Términos y Condiciones") {
            val intent = Intent(this, ActTerminosCondiciones::class.java)
            startActivity(intent)
        }
    }

    /**
     * The progress dialog cannot be cancelled and has no button, so it stays up until a result
     * callback dismisses it.
     */
    private fun showProgress() {
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        dialog.setCancelable(false)
        val view =
            LayoutInflater.from(this).inflate(R.layout.coppel_layout_loading, null, false)

        val titleTextView: TextView = view.findViewById(R.id.tvTitle)
        val descTextView: TextView = view.findViewById(R.id.tvDesc)

        titleTextView.text = "Válidando tag"
        descTextView.text = "Espere un momento por favor..."

        dialog.setView(view)
        alert = dialog.create()
        alert!!.show()
    }

    /**
     * Copies stored profile answers from the shared preferences into the shared model; missing
     * keys fall back to fixed defaults, and the phone falls back to an empty string.
     */
    private fun saveAnswer() {
        val sharedPreferences = getSharedPreferences("PayJoy", MODE_PRIVATE)

        val spname = sharedPreferences.getString("FullName", "BlueLab")
        val spBirthday = sharedPreferences.getString("birthday", "2023-09-01")
        val spgender = sharedPreferences.getInt("gender_id", 1)
        val spPhone = sharedPreferences.getString("phonePayJoy", "")

        CreateUserModelInfo.infoModel.setfullname(spname)
        CreateUserModelInfo.infoModel.setbirthday(spBirthday)
        CreateUserModelInfo.infoModel.settag(tag)
        CreateUserModelInfo.infoModel.setgender_id(spgender)
        CreateUserModelInfo.infoModel.setphone_number(spPhone)

    }

    /**
     * Starts the chain: it shows the progress dialog, serialises the shared model, and registers
     * processResultValidate as the callback before executing the request.
     */
    fun submitCreateUserPayJoy(){
        showProgress()
        var infoJSON = Publfon3Utils.createUserPayJoy(CreateUserModelInfo.infoModel)
        Log.d(
            "aqui toy",
            "WalliaAPI_JSON: $infoJSON"
        )
        val createUserPayJoy = CreateUserPayJoy(infoJSON)
        createUserPayJoy.delegate = { result: String ->
            processResultValidate(
                result
            )
        }
        createUserPayJoy.execute()
    }

    /**
     * Builds the tag-check request from the current tag only, independent of the shared user
     * model.
     */
    private fun checkTag() {
        val infoModel = DeviceTagModel(tag)
        val infoJSON = Publfon3Utils.createDeviceTag(infoModel)
        val checkTag = CheckTag(infoJSON)
        // The option value received from the request is dropped, and 0 is always passed to the
        // handler.
        checkTag.delegate = { result:String, option: Int, fromUpdate: Boolean -> processResultValidateCheckTag(result, 0, fromUpdate) }
        checkTag.execute()
    }

    private fun dispatchSingle(){
        val dispatchSingle = DispatchSingle()
        dispatchSingle.delegate = { result: String -> processResultValidateDispatchSingle(result) }

        dispatchSingle.execute()
    }

    /**
     * Success needs data.id. If it is absent, the response's "message" (or "Error" without one)
     * replaces the progress dialog as an error alert.
     */
    override fun processResultValidate(result: String) {
        // A body that is not valid JSON becomes an empty object, so the lookup below throws and
        // the fallback message "Error" is shown.
        var json = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
        var editor : SharedPreferences.Editor = getSharedPreferences("PayJoy", MODE_PRIVATE).edit()
        try{

            val rta: JSONObject = json.getJSONObject("data")
            val id = rta.getInt("id")

            // Stores the returned id in the same preferences file that saveAnswer reads, under
            // idPayJoy, before the tag check is started.
            editor.putInt("idPayJoy", id).apply()

            checkTag()

        }catch (e: JSONException){
            e.printStackTrace()
            val message = json.optString("message", "Error")

            alert?.dismiss()
            showAlert(message)
        }
    }

    override fun processResultValidateCheckTag(
        result: String,
        option: Int,
        fromUpdate: Boolean
    ) {
        var json = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
        try{
            val isClear = json.getBoolean("result")

            // A true result goes straight to dispatch. Otherwise dispatch happens only the first
            // time this tag is seen on this device; a tag seen before shows the server's message.
            if (isClear) {
                dispatchSingle()
            } else {
                var prefs: SharedPreferences = getSharedPreferences(
                    "DEVICE_TAG",
                    MODE_PRIVATE
                )

                // Per-tag flag keyed by the tag text itself, so each distinct tag gets one
                // first-time dispatch on this device.
                val deviceTag = prefs.getBoolean(tag,false)

                if (!deviceTag) {

                    var editor : SharedPreferences.Editor = getSharedPreferences(
                        "DEVICE_TAG",
                        MODE_PRIVATE
                    ).edit()

                    // Marks the tag as seen before dispatching and records it, with a
                    // minute-precision timestamp, as the latest active tag; a second non-clear
                    // result for it then shows the error path.
                    editor.putBoolean(tag, true).apply()

                    editor.putString("devicetag", tag).apply()

                    var sdf =  SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH)
                    var currentDate = sdf.format(Date())

                    editor.putString("date_active_tag", currentDate).apply()

                    dispatchSingle()
                } else {
                    alert?.dismiss()
                    showAlert(json.optString("message", "Error"))
                }
            }

        }catch (e: JSONException){
            e.printStackTrace()
            val message = json.optString("message", "Error")

            alert?.dismiss()
            showAlert(message)
        }
    }

    /**
     * Needs data.name in the response; it closes the progress dialog and passes that name as the
     * coupon to validate.
     */
    override fun processResultValidateDispatchSingle(result: String) {
        val json = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
        try{
            val rta: JSONObject = json.getJSONObject("data")

            alert?.dismiss()

            val cupon = rta.getString("name")

            validate(cupon)

        }catch (e: JSONException){
            e.printStackTrace()
            val message = json.optString("message", "Error")

            alert?.dismiss()
            showAlert(message)
        }
    }

    /**
     * Repeats the connectivity and permission gates from checkWifi before leaving this screen;
     * couponFieldCheck must also accept the coupon, and if it rejects it, nothing further happens
     * here.
     */
    private fun validate(cupon: String) {

        if (Utils.isAirplaneModeOn(this)) {
            val warningConnectivityActivityIntent = Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true)
            startActivity(warningConnectivityActivityIntent)
            return
        }

        if (!Utils.isWifiConnected(this)) {
            checkIfCellularDataIsEnabled()
        }

        if (!Utils.isWifiConnected(this)){
            if (mobileDataEnabled) {

                if (Utils.couponFieldCheck(this, cupon)) {

                    if (hasPermissions()) {
                        val intent = Intent(this, ExtendedValidationActivity::class.java)
                        val prefs = getSharedPreferences("CUPON",
                            MODE_PRIVATE
                        )

                        // Saves the coupon under the CUPON preferences as well as passing it in
                        // the intent, so it stays available after this screen is left.
                        prefs.edit().putString("cupon", cupon).apply()
                        intent.putExtra("couponValue", cupon)
                        intent.putExtra("isFromCoppel", true)
                        // Opens the extended validation screen with request code 100, and
                        // isFromCoppel tells it which screen started it.
                        startActivityForResult(intent, 100)

                    } else {
                        showPermissionDeniedDialogWithSettingsOption()
                    }
                }
            }
        } else {
            val warningConnectivityActivityIntent = Intent(this, ConnectionWarningActivity::class.java)
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true)
            startActivity(warningConnectivityActivityIntent)
        }

    }

    /**
     * Reads the mobile-data setting through reflection on the connectivity manager's runtime
     * class; any exception is only logged and leaves mobileDataEnabled unchanged.
     */
    private fun checkIfCellularDataIsEnabled() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // Hidden API, read through reflection
            val cmClass = Class.forName(cm.javaClass.name)
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true

            mobileDataEnabled = method.invoke(cm) as Boolean

            if (!mobileDataEnabled) {
                val warningConnectivityActivityIntent = Intent(this, ConnectionWarningActivity::class.java)
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", false)
                startActivity(warningConnectivityActivityIntent)
            }
        } catch (e: Exception) {
            Log.e("Error: ", e.message ?: e.toString())
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true; otherwise it
     * returns false at the first permission that is not granted.
     */
    fun hasPermissions(): Boolean {

        if (Build.VERSION.SDK_INT >= 23) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this, permission ) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Offers a path to the system settings instead of requesting the permissions again; Cancel
     * only closes the dialog, and the pending action is not retried.
     */
    private fun showPermissionDeniedDialogWithSettingsOption() {

        AlertDialog.Builder(this)
            .setTitle("Permisos Denegados")
            .setMessage("Los permisos de ubicación y contactos son necesarios para utilizar la aplicación. Por favor, concede los permisos en la configuración de la aplicación.")
            .setPositiveButton("Abrir configuración") { dialog, which ->
                // Cerrar el diálogo y abrir la configuración de la aplicación
                dialog.dismiss()
                openAppSettings()
            }
            .setNegativeButton("Cancelar") { dialog, which ->
                // Cerrar el diálogo sin hacer nada
                dialog.dismiss()
            }
            .show()

    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI built from this app's own package name makes the settings intent open this
        // app's details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
