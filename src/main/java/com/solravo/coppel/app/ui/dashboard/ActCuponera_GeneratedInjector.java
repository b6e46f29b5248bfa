/*
 * Declares the one method through which Hilt injects dependencies into ActCuponera.
 */
package com.solravo.coppel.app.ui.dashboard;

public interface ActCuponera_GeneratedInjector {
  void injectActCuponera(ActCuponera actCuponera);
}
