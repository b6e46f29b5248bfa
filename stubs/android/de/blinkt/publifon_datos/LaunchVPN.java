// Stand-in for the OpenVPN client core's LaunchVPN: the shortcut activity that starts a stored
// profile. The app only names it in an Intent, so it holds nothing.
package de.blinkt.publifon_datos;

import android.app.Activity;

public class LaunchVPN extends Activity {
}
