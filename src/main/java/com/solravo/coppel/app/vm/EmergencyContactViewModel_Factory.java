/*
 * Creates EmergencyContactViewModel, which needs no dependencies, so one shared factory serves
 * every request and each get builds a new model.
 */
package com.solravo.coppel.app.vm;

import dagger.internal.Factory;

public final class EmergencyContactViewModel_Factory implements Factory<EmergencyContactViewModel> {
  @Override
  public EmergencyContactViewModel get() {
    return newInstance();
  }

  public static EmergencyContactViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmergencyContactViewModel newInstance() {
    return new EmergencyContactViewModel();
  }

  /**
   * INSTANCE is built only when create first loads this holder class.
   */
  private static final class InstanceHolder {
    private static final EmergencyContactViewModel_Factory INSTANCE = new EmergencyContactViewModel_Factory();
  }
}
