// Stand-in for the OpenVPN client core's VpnProfile: one client profile (its configuration text,
// credentials and allowed apps) with the checks the app runs before a launch.
package de.blinkt.publifon_datos;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public String mName;
    // Client configuration text, as Utils.getRemoteFileData builds it (remote, auth-user-pass, <ca>).
    public String mConfig;
    public String mUsername = "";
    public String mPassword = "";
    public long mLastUsed;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    private final UUID mUuid;

    public VpnProfile(String name, UUID uuid, String config) {
        mName = name;
        mUuid = uuid;
        mConfig = config;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    // A string resource id: no_error_found, or what is missing from the configuration.
    public int checkProfile(Context context) {
        if (mConfig == null || !mConfig.contains("\nremote "))
            return R.string.no_remote_defined;
        if (!mConfig.contains("<ca>") || !mConfig.contains("</ca>"))
            return R.string.missing_ca_certificate;
        return R.string.no_error_found;
    }

    // R.string.password when the configuration asks for credentials that are not at hand, else 0.
    public int needUserPWInput(String transientCertOrPkcs12PW, String transientAuthPW) {
        if (mConfig.contains("auth-user-pass")
                && (TextUtils.isEmpty(mUsername) || (TextUtils.isEmpty(mPassword) && transientAuthPW == null)))
            return R.string.password;
        return 0;
    }
}
