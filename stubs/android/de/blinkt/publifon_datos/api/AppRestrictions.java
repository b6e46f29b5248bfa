// Stand-in for the OpenVPN client core's AppRestrictions: the core imports profiles from managed
// app restrictions (device management). No device management here, so the check finds nothing.
package de.blinkt.publifon_datos.api;

import android.content.Context;

public class AppRestrictions {
    private static AppRestrictions mInstance;

    public static AppRestrictions getInstance(Context c) {
        if (mInstance == null)
            mInstance = new AppRestrictions();
        return mInstance;
    }

    public void checkRestrictions(Context c) {
    }
}
