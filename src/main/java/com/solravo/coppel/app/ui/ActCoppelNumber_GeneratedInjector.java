/*
 * Declares the one method through which Hilt injects dependencies into ActCoppelNumber.
 */
package com.solravo.coppel.app.ui;

public interface ActCoppelNumber_GeneratedInjector {
  void injectActCoppelNumber(ActCoppelNumber actCoppelNumber);
}
