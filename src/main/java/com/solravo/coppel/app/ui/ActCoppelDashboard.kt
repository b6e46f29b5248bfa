/*
 * A dashboard screen that only opens its feature screens after a device-tag check, while a
 * main-thread loop watches the stored coupon expiry date once per second. Each time the screen
 * starts, the stored tag activation time sets is24hrs. While it is true, the icons open their
 * screens directly. Otherwise checkTag posts the tag through CheckTag, and
 * processResultValidateCheckTag opens the screen that matches the numeric option. A first failed
 * check offers a retry dialog. A failed retry sends the stored phone to SendPhoneBlackList, and
 * closing that dialog clears several preference files. Once the coupon expires, a second loop
 * resets MainActivity's slider, stops ExpirationService and logs the coupon out.
 */
package com.solravo.coppel.app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.slider.Slider
import com.solravo.MainActivity
import com.solravo.coppel.app.api.CheckTag
import com.solravo.coppel.app.api.SendPhoneBlackList
import com.solravo.coppel.app.models.BlackListModel
import com.solravo.coppel.app.models.DeviceTagModel
import com.solravo.coppel.app.ui.dashboard.ActCuponera
import com.solravo.coppel.app.ui.dashboard.ActTelefonia
import com.solravo.emergencyContact.EmergencyContactActivity
import com.solravo.emergencyContact.emergencyActivity
import com.solravo.publifon3.utils.Publfon3Utils

import io.cordova.payjoy.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import solravo.Utils.ApplicationsAdapter
import solravo.Utils.Utils
import solravo.service.ExpirationService
import solravo.service.LogOut
import solravo.service.MovoDisconnectVPN
import solravo.service.UnlinkCouponRequest

import org.json.JSONException
import org.json.JSONObject

class ActCoppelDashboard : AppCompatActivity(),
    CheckTag.OnValidateResult,
    SendPhoneBlackList.OnValidateResult {
    /**
     * Nullable so that the expiry loop and blockSwitch can zero and disable it even when no slider
     * is attached; this class only changes its value and enabled state.
     */
    var slider: Slider? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * Counts ticks of the coupon loop; pagerCount moves forward on ticks 0, 3, 6 and so on.
     */
    private var intervals = 0
    /**
     * Index that cycles through notificationArrayList; it wraps back to 0 after the last entry.
     */
    private var pagerCount = 0
    private var alert: AlertDialog? = null
    var sharedPreferences: SharedPreferences? = null
    private var applicationsAdapter: ApplicationsAdapter? = null
    /**
     * Ticks of delayedExpiredProcess: at 0 MainActivity's slider is zeroed, and at 2 the coupon is
     * logged out and the loop stops.
     */
    var expíredCounter: Int = 0
    var expiredRunnable: Runnable? = null
    var movoDisconnectVPN: MovoDisconnectVPN? = null
    private var notificationArrayList: ArrayList<String>? = null
    private var isSwitchChecked = false
    var mainContext: Context? = null
    /**
     * Service class that stopMyService stops before the expiry logout.
     */
    var serviceMonitor: Class<*> = ExpirationService::class.java
    val MY_SHARED_PREFRENCE: String = "MyPrefsFile"
    /**
     * Set by checkDeviceTag24hrs from onStart; while true, the icons skip the server tag check.
     */
    private var is24hrs = false
    /**
     * Loaded from the DEVICE_TAG preferences in onCreate; replaced by whatever the user types in
     * the retry dialog.
     */
    var tag:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel_dashboard)
        // Publishes this activity as MainActivity's shared context.
        MainActivity.mainContext = this
        sharedPreferences = getSharedPreferences("com.solravo", Activity.MODE_PRIVATE)
        // Starts the expiry loop before any listener is set, so expiry is checked even if the user
        // never taps anything.
        checkIfCouponHasExpired()
        // Geta the Device Tag
        val sharedPreferencesDeviceTag = getSharedPreferences("DEVICE_TAG", Activity.MODE_PRIVATE)
        // A missing key yields an empty string, which is then sent to the server as the tag.
        tag = sharedPreferencesDeviceTag.getString("devicetag","").toString()

        // Option numbers used with checkTag: 1 telephony, 2 MainActivity, 4 emergency, 5 coupon
        // book; 0 comes only from the blocked layout's activate button.
        findViewById<ImageView>(R.id.ivTelefonia).setOnClickListener {
            if (is24hrs) {
                startActivity(Intent(this, ActTelefonia::class.java))
            } else {
                checkTag(1, tag)
            }
        }

        findViewById<ImageView>(R.id.ivWhatsApp).setOnClickListener {
            if (is24hrs) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                checkTag(2, tag)
            }

        }

        findViewById<ImageView>(R.id.ivMobileAssist).setOnClickListener {
            dialogOpen()
        }

        findViewById<ImageView>(R.id.ivSos).setOnClickListener {
            if (is24hrs) {
                startActivity(Intent(this, emergencyActivity::class.java))
            } else {
                checkTag(4, tag)
            }
        }

        findViewById<ImageView>(R.id.ivCuponera).setOnClickListener {
            if (is24hrs) {
                startActivity(Intent(this, ActCuponera::class.java))
            } else {
                checkTag(5, tag)
            }
        }

        // These two icons open their screens without any tag check.
        findViewById<ImageView>(R.id.ivSettings).setOnClickListener {
            startActivity(Intent(this, ActContactCoppel::class.java))
        }

        findViewById<ImageView>(R.id.ivAjuestes).setOnClickListener {
            startActivity(Intent(this, EmergencyContactActivity::class.java))
        }

    }

    /**
     * Shows a notice dialog that cannot be cancelled; it reuses the generic alert layout, hides
     * the cancel text and turns the call button into a dismiss button.
     */
    fun dialogOpen(){
        val builder = AlertDialog.Builder(this)

        builder.setCancelable(false)

        val customLayout: View =
            LayoutInflater.from(this).inflate(R.layout.layout_custom_alert, null)

        customLayout.findViewById<ImageView>(R.id.ivCustomAlertIcon).setImageResource(R.drawable.ic_mobile_assist)

        customLayout.findViewById<TextView>(R.id.tvCustomAlertTitle).text = "PROXIMAMENTE"
        customLayout.findViewById<TextView>(R.id.tvCustomAlertTitle).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.coppel_secondary
            )
        )
        customLayout.findViewById<TextView>(R.id.tvCustomAlertDesc).text = ""

        builder.setView(customLayout)

        // create alert dialog
        val alertDialog = builder.create()

        // Done after create() so the click listener can capture alertDialog and dismiss it.
        customLayout.findViewById<View>(R.id.txtCancelar).visibility = View.GONE
        val Aceptar = customLayout.findViewById<TextView>(R.id.txtLlamar)
        Aceptar.text = "Aceptar"
        Aceptar.setOnClickListener { alertDialog.dismiss() }
        // show the alert dialog
        alertDialog.show()
    }

    /**
     * Parses the stored "yyyyMMdd_HHmm" activation time and sets is24hrs when it is less than 23
     * whole hours old. If the date is missing or unparsable, parse throws, the catch swallows it,
     * and is24hrs keeps its previous value (false on first start).
     */
    private fun checkDeviceTag24hrs() {
        try {
            val sdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH)

            val dateStr =
                getSharedPreferences("DEVICE_TAG", Context.MODE_PRIVATE)
                    .getString("date_active_tag", "")
            val date1 = sdf.parse(dateStr)
            val today = Date()

            // Integer division truncates, so 22 h 59 min gives hours = 22 and 23 h 0 min gives 23.
            val diff = today.time - date1.time
            var seconds = diff / 1000
            var minutes = seconds / 60
            var hours = minutes / 60
            println("====> tagDate:     " + date1)
            println("====> currentDate: " + today)
            println("====> difference:  " + diff)
            println("====> minutes:     " + minutes)
            println("====> Hours:       " + hours)


            // Strict comparison: the direct-access window ends at 23 whole hours. For example, 22
            // h 59 min passes and 23 h 0 min fails.
            if (hours < 23) {
                is24hrs = true
            }else{
                is24hrs = false
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs a one-second loop on the main looper that refreshes the adapter, advances the
     * notification pager and checks the coupon date. On expiry it disables the slider and hands
     * off to delayedExpiredProcess.
     */
    fun checkIfCouponHasExpired() {
        val handler = Handler(Looper.getMainLooper())
        val runnable: Runnable = object : Runnable {
            override fun run() {
                val dateNow = Utils.getDateFromString(Utils.getCurrentDateAndTime())
                val expreDate =
                    Utils.getDateFromString(sharedPreferences?.getString("couponExpireDate", ""))
                val couponExpired = Utils.isCouponExpired(dateNow, expreDate)
                applicationsAdapter?.notifyDataSetChanged()
                // Change the notification sign every 3 intervals
                if (intervals % 3 == 0) {
                    if (pagerCount < (notificationArrayList?.size ?: 1) - 1) {
                        pagerCount++
                    } else {
                        pagerCount = 0
                    }
                }
                // The next tick is posted before the expiry test. removeCallbacks below then
                // cancels that pending post; if the two were swapped, nothing would be removed and
                // the loop would keep running.
                handler.postDelayed(this, 1000)
                if (couponExpired) {
                    slider?.isEnabled = false
                    handler.removeCallbacks(this)
                    delayedExpiredProcess()
                }
                intervals++
            }
        }
        handler.post(runnable)
    }

    private fun blockSwitch() {
        if (MainActivity.slider.value == 5.0f) {
            disconnectVPN()
        }
        slider?.value = 0f
        slider?.isEnabled = false
    }

    fun disconnectVPN() {
        movoDisconnectVPN = MovoDisconnectVPN(this)
        isSwitchChecked = false
    }

    /**
     * Second one-second loop, first run 1 s after the call. Tick 0 (about 1 s) zeroes
     * MainActivity's slider, and tick 2 (about 3 s) logs the coupon out. As in the coupon loop, it
     * re-posts first and then removes that post to stop.
     */
    fun delayedExpiredProcess() {
        val expiredHandler = Handler(Looper.getMainLooper())
        expiredRunnable = object : Runnable {
            override fun run() {
                val dateNow =
                    Utils.getDateFromString(Utils.getCurrentDateAndTime())
                val expreDate = Utils.getDateFromString(
                    sharedPreferences
                        ?.getString("couponExpireDate", "")
                )
                Utils.getTimeLeftUntilExpire(dateNow, expreDate)
                expiredHandler.postDelayed(this, 1000)
                if (expíredCounter == 0) {
                    // MainActivity's slider is set only if that screen was opened in this process.
                    try {
                        MainActivity.slider.value = 0f
                    } catch (e: UninitializedPropertyAccessException) {
                    }
                }
                if (expíredCounter == 2) {
                    // MainActivity's CouponHasExpired may have logged the coupon out first; its date
                    // is cleared then, and it is not logged out again.
                    if (expreDate != null) expireCouponFromWebService()
                    expiredHandler.removeCallbacks(this)

                }
                expíredCounter++
            }
        }
        expiredHandler.postDelayed(expiredRunnable!!, 1000)
    }

    /**
     * Stops the expiration service first, then starts a logout of type expire through LogOut.
     */
    fun expireCouponFromWebService() {
        stopMyService()
        val logou = createMainActivityLogOu()
        logou.startLogout(UnlinkCouponRequest.Type.expire)

        runnable?.let { handler?.removeCallbacks(it) }
    }

    fun createMainActivityLogOu(): LogOut {
        return LogOut(this)
    }

    fun stopMyService() {
        stopService(Intent(this, serviceMonitor))
    }

    /**
     * Builds the tag JSON and shows the progress dialog, which is stored in alert so that the
     * result handler can dismiss it. fromUpdate is true only when the check comes from the retry
     * dialog.
     */
    private fun checkTag(op: Int, tagNumber: String, fromUpdate: Boolean = false) {
        val jsonObject = Publfon3Utils.createDeviceTag(DeviceTagModel(tagNumber))
        val checkTag = CheckTag(jsonObject)
        showProgress()
        checkTag.delegate = { result, _, _ ->
            processResultValidateCheckTag(result, op, fromUpdate)
        }
        checkTag.execute()
    }

    /**
     * Handles a tag check result. Success opens the screen for the option. A failure shows the
     * retry dialog the first time, a blocked dialog after a failed retry, and an inline blocked
     * layout otherwise.
     */
    override fun processResultValidateCheckTag(
        result: String?,
        option: Int,
        fromUpdate: Boolean
    ) {
        // A null or malformed response becomes an empty object; getBoolean then throws
        // JSONException and the catch below shows "Error".
        val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
        try {
            alert?.dismiss()
            val success = jsonObject.getBoolean("result")
            if (success) {
                // A tag the user retyped in the retry dialog is kept for the next checks.
                if (fromUpdate) getSharedPreferences("DEVICE_TAG", Activity.MODE_PRIVATE).edit().putString("devicetag", tag).apply()
                when (option) {
                    0 -> findViewById<ConstraintLayout>(R.id.layoutTagBlocked).visibility = View.GONE
                    1 -> startActivity(Intent(this, ActTelefonia::class.java))
                    2 -> startActivity(Intent(this, MainActivity::class.java))
                    4 -> startActivity(Intent(this, emergencyActivity::class.java))
                    5 -> startActivity(Intent(this, ActCuponera::class.java))
                }
            } else {
                val sharedPreferences =
                    getSharedPreferences("DEVICE_TAG", Activity.MODE_PRIVATE)
                // The first-failure flag is stored in preferences, so it survives restarts until
                // the DEVICE_TAG file is cleared by the blocked dialog.
                val deviceTag1erError = sharedPreferences.getBoolean("deviceTag1erError", false)
                if (!deviceTag1erError) {
                    val sharedPreferences2 =
                        getSharedPreferences("DEVICE_TAG", Activity.MODE_PRIVATE)
                    sharedPreferences2.edit().putBoolean("deviceTag1erError", true).apply()
                    val builder =
                        AlertDialog.Builder(this)

                    val customLayout: View =
                        LayoutInflater.from(this)
                            .inflate(R.layout.layout_custom_alert_device_error, null)

                    builder.setView(customLayout)

                    // create alert dialog
                    val alertDialog = builder.create()

                    val editDeviceTag = customLayout.findViewById<EditText>(R.id.editDeviceTag)

                    // Cancel closes the whole screen. The dialog is left cancelable, so the back
                    // button dismisses it without a new check.
                    customLayout.findViewById<TextView>(R.id.txtCancelar).setOnClickListener { finish() }
                    // Rechecks with fromUpdate = true: on success the typed tag is saved, and on
                    // another failure the phone is blacklisted.
                    customLayout.findViewById<TextView>(R.id.txtUpdate).setOnClickListener {
                        alertDialog.dismiss()
                        tag = editDeviceTag.text.toString()
                        checkTag(option, tag, true)
                    }
                    // show the alert dialog
                    alertDialog.show()


                } else {
                    // Second failure after a retry: report the phone and show the blocking dialog.
                    // A plain check that fails after the flag is set shows the inline blocked
                    // layout instead.
                    if (fromUpdate) {
                        sendPhoneToBlackList()
                        val builder =
                            AlertDialog.Builder(this)

                        val customLayout: View =
                            LayoutInflater.from(this)
                                .inflate(R.layout.layout_custom_alert_device_blocked, null)

                        builder.setView(customLayout)

                        // Closing clears every listed preference file, including the tag, the
                        // first-failure flag and the coupon data, and then finishes.
                        // MY_SHARED_PREFRENCE names MyPrefsFile, so that file is cleared twice.
                        customLayout.findViewById<TextView>(R.id.txtClose)
                            .setOnClickListener {
                                val sharedPreferences = getSharedPreferences("DEVICE_TAG", Activity.MODE_PRIVATE)
                                sharedPreferences.edit().clear().apply()
                                val sharedPreferences2 =
                                    getSharedPreferences("com.solravo", Activity.MODE_PRIVATE)
                                sharedPreferences2.edit().clear().apply()
                                val sharedPreferences3 =
                                    getSharedPreferences("PayJoy", Activity.MODE_PRIVATE)
                                sharedPreferences3.edit().clear().apply()
                                val sharedPreferences4 =
                                    getSharedPreferences("MyPrefsFile", Activity.MODE_PRIVATE)
                                sharedPreferences4.edit().clear().apply()
                                val sharedPreferences5 =
                                    getSharedPreferences("CuponEnableDis", Activity.MODE_PRIVATE)
                                sharedPreferences5.edit().clear().apply()
                                val sharedPreferences6 =
                                    getSharedPreferences("contacts", Activity.MODE_PRIVATE)
                                sharedPreferences6.edit().clear().apply()
                                val sharedPreferences7 =
                                    getSharedPreferences(MY_SHARED_PREFRENCE, Activity.MODE_PRIVATE)
                                sharedPreferences7.edit().clear().apply()
                                finish()
                            }

                        // create alert dialog
                        val alertDialog = builder.create()

                        // show the alert dialog
                        alertDialog.show()
                    } else {
                        // The inline blocked layout offers a close that finishes the screen, and a
                        // reactivate button that rechecks with option 0; success then hides the
                        // layout.
                        findViewById<ConstraintLayout>(R.id.layoutTagBlocked).visibility = View.VISIBLE


                        findViewById<TextView>(R.id.tvClose).setOnClickListener { finish() }
                        findViewById<AppCompatButton>(R.id.btnActivate).setOnClickListener { checkTag(0, tag) }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // This path runs when "result" is missing or not a boolean; the server's "message" (or
            // "Error" without one) is shown instead.
            val message = jsonObject.optString("message", "Error")
            alert?.dismiss()
            showAlert(message)
        }
    }

    /**
     * Sends the phone number stored under phonePayJoy in the PayJoy preferences (empty string if
     * missing) to the blacklist service.
     */
    private fun sendPhoneToBlackList() {
        val sharedPreferencesPayJoy = getSharedPreferences("PayJoy", Activity.MODE_PRIVATE)
        val phoneBlackListJSON = Publfon3Utils.createPhoneBlackList(BlackListModel(sharedPreferencesPayJoy.getString("phonePayJoy","")))
        val phoneBlackList = SendPhoneBlackList(phoneBlackListJSON)
        phoneBlackList.delegate = { result ->
            processResultValidateSendBlackList(result)
        }
        phoneBlackList.execute()
    }

    /**
     * Replaces alert with a loading dialog that cannot be cancelled; only
     * processResultValidateCheckTag dismisses it.
     */
    private fun showProgress() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.coppel_layout_loading, null, false)
        view.findViewById<TextView>(R.id.tvTitle).text = "V\u00e1lidando tag"
        view.findViewById<TextView>(R.id.tvDesc).text = "Espere un momento por favor..."
        builder.setView(view)
        alert = builder.create()
        alert!!.show()
    }

    /**
     * Also stored in alert, so the retry text dismisses this same dialog.
     */
    private fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.coppel_layout_alert, null, false)
        view.findViewById<TextView>(R.id.tvTitle).text = message
        view.findViewById<TextView>(R.id.tvRetry).setOnClickListener { alert?.dismiss() }
        builder.setView(view)
        alert = builder.create()
        alert!!.show()
    }

    /**
     * Runs on every start, so returning to the screen after the 23-hour window ends the direct
     * access.
     */
    override fun onStart() {
        super.onStart()
        checkDeviceTag24hrs()
    }

    /**
     * The blacklist response is not acted on.
     */
    override fun processResultValidateSendBlackList(result: String?) {}
}
