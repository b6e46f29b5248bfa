/*
 * Empty final class with no members, state or behaviour of its own.
 */
package de.blinkt.publifon_datos.core;

public final class ICSOpenVPNApplication_ComponentTreeDeps {
}
