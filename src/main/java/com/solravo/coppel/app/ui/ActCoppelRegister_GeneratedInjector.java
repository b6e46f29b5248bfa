/*
 * Declares the one method through which Hilt injects dependencies into ActCoppelRegister.
 */
package com.solravo.coppel.app.ui;

public interface ActCoppelRegister_GeneratedInjector {
  void injectActCoppelRegister(ActCoppelRegister actCoppelRegister);
}
