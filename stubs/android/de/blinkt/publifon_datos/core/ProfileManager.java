// Stand-in for the OpenVPN client core's ProfileManager: keeps profiles by UUID in
// SharedPreferences (as JSON) and which one is connected.
package de.blinkt.publifon_datos.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import de.blinkt.publifon_datos.VpnProfile;

public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps only the name, configuration, credentials and last-use time, as JSON in
     * SharedPreferences, so allowed apps are lost on reload; the OpenVPN core instead serializes
     * the whole profile to its own file.
     */
    public static void saveProfile(Context c, VpnProfile profile) {
        try {
            JSONObject json = new JSONObject()
                    .put("name", profile.mName)
                    .put("config", profile.mConfig)
                    .put("username", profile.mUsername)
                    .put("password", profile.mPassword)
                    .put("lastUsed", profile.mLastUsed);
            prefs(c).edit().putString(profile.getUUIDString(), json.toString()).apply();
        } catch (JSONException e) {
            VpnStatus.logException("saving profile", e);
        }
    }

    // The saved profile, or null when none is saved under that UUID.
    public static VpnProfile get(Context c, String uuid) {
        String stored = prefs(c).getString(uuid, null);
        if (stored == null)
            return null;
        try {
            JSONObject json = new JSONObject(stored);
            VpnProfile profile = new VpnProfile(json.optString("name"), UUID.fromString(uuid), json.optString("config"));
            profile.mUsername = json.optString("username");
            profile.mPassword = json.optString("password");
            profile.mLastUsed = json.optLong("lastUsed");
            return profile;
        } catch (JSONException e) {
            VpnStatus.logException("reading profile", e);
            return null;
        }
    }

    public static void updateLRU(Context c, VpnProfile profile) {
        profile.mLastUsed = System.currentTimeMillis();
        saveProfile(c, profile);
    }

    static void setConnectedVpnProfile(Context c, VpnProfile profile) {
        Preferences.getDefaultSharedPreferences(c).edit().putString(LAST_CONNECTED_PROFILE, profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context c) {
        Preferences.getDefaultSharedPreferences(c).edit().putString(LAST_CONNECTED_PROFILE, null).apply();
    }
}
