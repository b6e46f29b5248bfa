// Stand-in for the OpenVPN client core's StatusListener: in the core it carries the VPN process's
// status to the UI process. Here the VPN stand-in runs in the app's process and writes VpnStatus
// itself, so there is nothing to listen to.
package de.blinkt.publifon_datos.core;

import android.content.Context;

public class StatusListener {
    public void init(Context context) {
    }
}
