/*
 * Declares the one method through which Hilt injects dependencies into ActCoppelCode.
 */
package com.solravo.coppel.app.ui;

public interface ActCoppelCode_GeneratedInjector {
  void injectActCoppelCode(ActCoppelCode actCoppelCode);
}
