// Stand-in for the OpenVPN client core's PRNGFixes: the core patches SecureRandom on Android 4.3
// and older; the app runs on newer versions, where there is nothing to patch.
package de.blinkt.publifon_datos.core;

public final class PRNGFixes {
    public static void apply() {
    }
}
