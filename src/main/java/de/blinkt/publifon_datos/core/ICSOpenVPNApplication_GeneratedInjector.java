/*
 * Single-method injection contract. SingletonC implements it so that the application object can
 * receive its injected fields.
 */
package de.blinkt.publifon_datos.core;

public interface ICSOpenVPNApplication_GeneratedInjector {
  void injectICSOpenVPNApplication(ICSOpenVPNApplication icsOpenVPNApplication);
}
