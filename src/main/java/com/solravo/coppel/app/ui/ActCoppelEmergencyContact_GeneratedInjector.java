/*
 * Declares the one method through which Hilt injects dependencies into ActCoppelEmergencyContact.
 */
package com.solravo.coppel.app.ui;

public interface ActCoppelEmergencyContact_GeneratedInjector {
  void injectActCoppelEmergencyContact(ActCoppelEmergencyContact actCoppelEmergencyContact);
}
