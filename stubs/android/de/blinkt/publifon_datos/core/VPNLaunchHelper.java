// Stand-in for the OpenVPN client core's VPNLaunchHelper, in the three-argument form the app calls:
// starts a session for the profile, with the username and password of the Intent's
// "profileUsername"/"profilePassword" when given, else the profile's own, and the packages of
// "allowedApps". OpenVPNService records the session; no tunnel is opened.
package de.blinkt.publifon_datos.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.blinkt.publifon_datos.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile startprofile, Context context, Intent params) {
        String username = params.getStringExtra("profileUsername");
        String password = params.getStringExtra("profilePassword");
        if (TextUtils.isEmpty(username))
            username = startprofile.mUsername;
        if (TextUtils.isEmpty(password))
            password = startprofile.mPassword;
        ProfileManager.setConnectedVpnProfile(context, startprofile);
        OpenVPNService.startSession(startprofile, username, password, params.getStringArrayListExtra("allowedApps"));
    }
}
