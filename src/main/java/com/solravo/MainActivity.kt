/*
 * Screen where the user drags a slider to start the coupon's VPN connection. onCreate publishes
 * the slider, context and preferences in the companion, builds and saves the VPN profile once, and
 * wires the help buttons. Releasing the slider at 5 or more starts VPNTimerService, drops its
 * pending alarm, and goes through a one-time consent dialog to vpnConnection. From there control
 * runs vpnConnection, startVpnFromIntent, launchVPN and onActivityResult, which either binds the
 * status service for passwords or hands the profile to VPNLaunchHelper.startOpenVpn. vpnProfile is
 * lateinit and set only in vpnConnection, so every later step depends on that call coming first.
 */
package com.solravo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.slider.Slider
import com.solravo.coppel.app.vm.CouponHasExpired
import de.blinkt.publifon_datos.LaunchVPN
import de.blinkt.publifon_datos.VpnProfile
import de.blinkt.publifon_datos.core.ConnectionStatus
import de.blinkt.publifon_datos.core.IServiceStatus
import de.blinkt.publifon_datos.core.OpenVPNStatusService
import de.blinkt.publifon_datos.core.Preferences
import de.blinkt.publifon_datos.core.ProfileManager
import de.blinkt.publifon_datos.core.VPNLaunchHelper
import de.blinkt.publifon_datos.core.VpnStatus
import io.cordova.payjoy.R
import java.io.IOException
import solravo.Utils.Utils
import solravo.service.VPNTimerService

class MainActivity : AppCompatActivity() {

    companion object {
        // The switch on screen, the screen and the "com.solravo" preferences, for
        // TimerNotificationReceiver, ActCoppelDashboard and CouponHasExpired.
        lateinit var slider: Slider
        lateinit var mainContext: Context
        lateinit var sharedPreferences: SharedPreferences
    }

    /**
     * Request code that ties the system VPN consent screen, and the direct call made when consent
     * is already held, to the branch in onActivityResult.
     */
    private val START_VPN_PROFILE = 70
    /**
     * Passed to needUserPWInput and, when non-null, cached in the status service under the profile
     * UUID by mConnection.
     */
    private var mTransientAuthPW: String? = null
    private var mTransientCertOrPCKS12PW: String? = null
    private lateinit var vpnProfile: VpnProfile
    private var mhideLog = false
    private var mCmfixed = false
    /**
     * Package names sent to the VPN launch as the allowedApps extra; onCreate clears it and
     * refills it with a single entry.
     */
    private val allowedApps = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coppel)
        slider = findViewById<Slider>(R.id.slider)
        // Companion fields are assigned before the coupon check and saveVpnProfile, which read
        // them; reading a lateinit before assignment throws.
        mainContext = this
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply()
        // Once a second, the coupon's expiry: then the switch is blocked and the coupon logged out.
        CouponHasExpired().checkIfCouponHasExpired()
        saveVpnProfile()
        findViewById<View>(R.id.tutorialButton).setOnClickListener {
            startActivity(Intent(this, TutorialActivity::class.java).putExtra("goToSwitchActivity", true))
        }
        findViewById<View>(R.id.faqsButton).setOnClickListener { startActivity(Intent(this, FaqsActivity::class.java)) }
        findViewById<View>(R.id.termsButton).setOnClickListener { startActivity(Intent(this, TermsCondsActivity::class.java)) }
        findViewById<View>(R.id.aboutButton).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        allowedApps.clear()
        allowedApps.add("io.cordova.coppel")

        slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                println("===> onStartTrackingTouch: $slider")
            }

            override fun onStopTrackingTouch(slider: Slider) {
                println("===> onStopTrackingTouch: $slider")
                // Releases below 5 snap back to 0 and start nothing; for example 4.9 becomes 0,
                // while 5.0 goes on to start the timer and the connection.
                if (slider.value < 5) slider.value = 0F
                else {
                    if (switchHandler != null) {
                        switchHandler.removeCallbacks(switchRunnable)
                    }

                    val intent = Intent(this@MainActivity, VPNTimerService::class.java)
                    // Stores the start time in milliseconds and resets the disconnection counter
                    // before the timer service runs.
                    sharedPreferences.edit()
                        .putLong("miliseconds", System.currentTimeMillis()).apply()
                    this@MainActivity.startService(intent)
                    sharedPreferences.edit()
                        .putInt("vpnDisconectionCounter", 0).apply()

                    // Cancels any alarm VPNTimerService left scheduled, and its PendingIntent, so
                    // a previously scheduled alarm is dropped before the new session.
                    if (VPNTimerService.alarmManager != null) {
                        VPNTimerService.alarmManager?.cancel(VPNTimerService.pendingIntent)
                        VPNTimerService.pendingIntent?.cancel()
                    }

                    showVPNAlertDialog()
                }
            }
        })
    }

    // Builds the redeemed coupon's profile (servers remote, port and ca_cert; data_vpn username and
    // password as ValidateActivity stored them) and saves it under Utils.CONST_UUID once per coupon.
    private fun saveVpnProfile() {
        // The lock makes this run once; when the coupon JSON has no server the function returns
        // before setting the lock, so the next onCreate tries again.
        if (sharedPreferences.getBoolean(Utils.SAVE_CERTIFICATE_LOCK, false)) return
        val server = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")).server ?: return
        var caCert = server.caCert.trim()
        // A bare certificate body is wrapped in the BEGIN and END markers on their own lines,
        // giving a PEM block; text already starting with BEGIN is kept as is.
        if (!caCert.startsWith(Utils.BEGIN_CERTIFICATE))
            caCert = Utils.BEGIN_CERTIFICATE + "\n" + caCert + "\n" + Utils.END_CERTIFICATE
        // The profile text is the remote config built from remote and port joined by one space,
        // followed by the certificate and the closing tag; it is also kept in Utils.fileData.
        Utils.fileData = Utils.getRemoteFileData(server.remote + " " + server.port) + caCert + Utils.CERTIFICATE_END_TAG
        val profile = VpnProfile(server.name, Utils.CONST_UUID, Utils.fileData)
        profile.mUsername = sharedPreferences.getString("username", "")
        profile.mPassword = sharedPreferences.getString("password", "")
        ProfileManager.saveProfile(this, profile)
        sharedPreferences.edit().putBoolean(Utils.SAVE_CERTIFICATE_LOCK, true).apply()
    }

    private fun vpnConnection() {
        // Sets the lateinit vpnProfile that launchVPN, mConnection and onActivityResult all read,
        // so this must run before any of them.
        vpnProfile = ProfileManager.get(this, Utils.CONST_UUID.toString())
        // This intent is never started; it only carries ACTION_MAIN and the profile UUID into
        // startVpnFromIntent, which acts on that action alone.
        val intent = Intent(applicationContext, LaunchVPN::class.java)
        intent.putExtra("de.blinkt.publifon_datos.fragments.shortcutProfileUUID", Utils.CONST_UUID)
        intent.action = Intent.ACTION_MAIN
        startVpnFromIntent(intent)
    }

    private fun startVpnFromIntent(received_intent: Intent) {
        val action = received_intent.action
        if (Intent.ACTION_MAIN == action) {
            // The log is cleared unless the clearlogconnect preference is set false; it defaults
            // to true.
            if (Preferences.getDefaultSharedPreferences(this).getBoolean("clearlogconnect", true))
                VpnStatus.clearLog()
            launchVPN()
        }
    }
    private fun launchVPN() {
        // Clears the profile's own app list; the package list goes separately as the allowedApps
        // extra in onActivityResult.
        vpnProfile.mAllowedAppsVpn.clear()
        val errorCode: Int = vpnProfile.checkProfile(this)
        // checkProfile's result is compared with R.string.no_error_found; any other id ends the
        // launch without a message here.
        if (errorCode != R.string.no_error_found) return

        // prepare returns null when this app already holds VPN consent, otherwise the system
        // consent activity to show.
        val intent = VpnService.prepare(this)
        val prefs = Preferences.getDefaultSharedPreferences(this)
        val usecm9fix = prefs.getBoolean("useCM9Fix", false)
        val loadTunModule = prefs.getBoolean("loadTunModule", false)

        if (loadTunModule) {
            executeSUcmd("insmod /system/lib/modules/tun.ko")
        }

        // mCmfixed skips the chown once an earlier root command in this activity exited 0; any
        // zero exit sets it, including the insmod above.
        if (usecm9fix && !mCmfixed) {
            executeSUcmd("chown system /dev/tun")
        }
        if (intent != null) {
            VpnStatus.updateStateString(
                "USER_VPN_PERMISSION",
                "",
                R.string.state_user_vpn_permission,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
            )
            // Start the query
            try {
                startActivityForResult(intent, START_VPN_PROFILE)
            } catch (ane: ActivityNotFoundException) {
                VpnStatus.logError(R.string.no_vpn_support_image)
            }
        } else {
            // Consent is already held, so the RESULT_OK branch runs directly, as if the consent
            // screen had returned.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null)
        }

    }

    private fun executeSUcmd(command: String) {
        try {
            // Runs the command through su and blocks the calling thread until it exits; a non-zero
            // exit is ignored, and only interruption or a start failure is logged.
            val pb = ProcessBuilder("su", "-c", command)
            val p = pb.start()
            val ret = p.waitFor()
            if (ret == 0) {
                mCmfixed = true
            }
        } catch (e: InterruptedException) {
            VpnStatus.logException("SU command", e)
        } catch (e: IOException) {
            VpnStatus.logException("SU command", e)
        }
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // We have been bound to the service, send the password
            val service = IServiceStatus.Stub.asInterface(service)
            try {
                if (mTransientAuthPW != null)
                    service.setCachedPassword(vpnProfile.uuidString, 3, mTransientAuthPW)

                if (mTransientCertOrPCKS12PW != null)
                    service.setCachedPassword(vpnProfile.uuidString, 2, mTransientCertOrPCKS12PW)

                onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            this@MainActivity.unbindService(this)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

    private val switchRunnable: Runnable = object : Runnable {
        override fun run() {
            runOnUiThread {}
            switchHandler.postDelayed(this, 1000)
        }
    }
    private val switchHandler = Handler()

    fun showVPNAlertDialog() {
        // After the first accept the flag skips the dialog and connects straight away; cancel only
        // dismisses, leaving the flag unset so the dialog appears next time.
        if (sharedPreferences.getBoolean("isVpnPermissionGranted", false)) {
            vpnConnection()
            return
        }
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_vpn_alert, null)
        builder.setCancelable(false)
        builder.setView(dialogView)

        val title: TextView = dialogView.findViewById(R.id.title)
        val message: TextView = dialogView.findViewById(R.id.message)
        val acceptButton: Button = dialogView.findViewById(R.id.accept_button)
        val cancelButton: Button = dialogView.findViewById(R.id.cancel_button)

        val dialog = builder.create()
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        acceptButton.setOnClickListener {
            vpnConnection()
            sharedPreferences.edit().putBoolean("isVpnPermissionGranted", true).apply()
            dialog.dismiss()
        }

        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    private fun askForPW(type: Int) {
        // When the requested kind equals R.string.password, the username and password on the
        // in-memory profile are blanked before binding.
        if (type == R.string.password) {
            vpnProfile.mUsername = ""
            vpnProfile.mPassword = ""
        }
        val pwbindService = Intent(this, OpenVPNStatusService::class.java)
        // Binding leads to mConnection.onServiceConnected, which continues the launch.
        bindService(pwbindService, mConnection, BIND_AUTO_CREATE)
    }

    override fun onActivityResult(request: Int, result: Int, data: Intent?) {
        super.onActivityResult(request, result, data)
        if (request == START_VPN_PROFILE) {
            when (result) {
                Activity.RESULT_OK -> {
                    // needpw is 0 when nothing is missing; otherwise it names the kind of input
                    // needed and is passed on to askForPW.
                    val needpw =
                        vpnProfile.needUserPWInput(mTransientCertOrPCKS12PW, mTransientAuthPW)
                    if (needpw != 0) {
                        VpnStatus.updateStateString(
                            "USER_VPN_PASSWORD", "",
                            R.string.state_user_vpn_password,
                            ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                        )
                        askForPW(needpw)
                    } else {
                        val showLogWindow =
                            Preferences.getDefaultSharedPreferences(this).getBoolean("showlogwindow", true)
                        // The profile is marked recently used only when the showlogwindow
                        // preference, default true, is on and mhideLog is false.
                        if (!mhideLog && showLogWindow) {
                            ProfileManager.updateLRU(this, vpnProfile)
                        }
                        val paramIntent = Intent()
                        // Empty username and password extras plus the single-entry package list go
                        // to the launch along with the profile.
                        paramIntent.putExtra("profileUsername", "")
                        paramIntent.putExtra("profilePassword", "")
                        paramIntent.putStringArrayListExtra("allowedApps", allowedApps)
                        VPNLaunchHelper.startOpenVpn(vpnProfile, baseContext, paramIntent)
                    }
                }
                Activity.RESULT_CANCELED -> {
                    VpnStatus.updateStateString(
                        "USER_VPN_PERMISSION_CANCELLED",
                        "",
                        R.string.state_user_vpn_permission_cancelled,
                        ConnectionStatus.LEVEL_NOTCONNECTED
                    )
                    // On API 24 and later the nought_alwayson_warning message is logged after the
                    // user refuses consent.
                    if (Build.VERSION.SDK_INT >= 24) VpnStatus.logError(R.string.nought_alwayson_warning)
                }
            }
        }
    }



}
