// Stand-in for the OpenVPN client core's ConnectionStatus: the levels a connection goes through.
package de.blinkt.publifon_datos.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}
