// Stand-in for the OpenVPN client core's VpnStatus: the last connection state (name, message,
// string resource, level) and a plain log of errors.
package de.blinkt.publifon_datos.core;

import java.util.ArrayList;
import java.util.List;

import de.blinkt.publifon_datos.R;

public class VpnStatus {
    public static String lastState = "NOPROCESS";
    public static String lastStateMessage = "";
    public static int lastStateResId = R.string.state_noprocess;
    public static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    public static final List<String> log = new ArrayList<>();

    public static synchronized void clearLog() {
        log.clear();
    }

    /**
     * Only stores the state here; the OpenVPN core's version also passes it to every registered
     * state listener.
     */
    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastStateMessage = msg;
        lastStateResId = resid;
        lastLevel = level;
    }

    public static synchronized void logError(int resourceId) {
        log.add("error: string resource " + resourceId);
    }

    public static synchronized void logException(String context, Exception e) {
        log.add(context + ": " + e);
    }

    public static synchronized void logException(Exception e) {
        log.add(String.valueOf(e));
    }
}
