// Stand-in for the OpenVPN client core's OpenVPNService: no tunnel device. It records the session
// that VPNLaunchHelper starts (profile, username, password, allowed apps) and, bound with the
// action START_SERVICE, lets the app stop it.
package de.blinkt.publifon_datos.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import de.blinkt.publifon_datos.R;
import de.blinkt.publifon_datos.VpnProfile;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.publifon_datos.START_SERVICE";

    // The last session started, kept after it stops so that a test can read what it used.
    public static VpnProfile sessionProfile;
    public static String sessionUsername;
    public static String sessionPassword;
    public static ArrayList<String> sessionAllowedApps;
    public static boolean sessionRunning;

    static void startSession(VpnProfile profile, String username, String password, ArrayList<String> allowedApps) {
        sessionProfile = profile;
        sessionUsername = username;
        sessionPassword = password;
        sessionAllowedApps = allowedApps;
        sessionRunning = true;
        VpnStatus.updateStateString("CONNECTED", profile.mName, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
    }

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            boolean wasRunning = sessionRunning;
            sessionRunning = false;
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
            return wasRunning;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return mBinder;
        return null;
    }
}
