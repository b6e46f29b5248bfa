/*
 * Creates CuponeraViewModel objects for Dagger, handing each one the Api that the provider returns
 * at that moment.
 */
package com.solravo.coppel.app.vm;

import com.solravo.coppel.data.data_source.remote.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CuponeraViewModel_Factory implements Factory<CuponeraViewModel> {
  private final Provider<Api> apiProvider;

  public CuponeraViewModel_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CuponeraViewModel get() {
    // Each call builds a new view model, because nothing here caches instances.
    return newInstance(apiProvider.get());
  }

  public static CuponeraViewModel_Factory create(Provider<Api> apiProvider) {
    return new CuponeraViewModel_Factory(apiProvider);
  }

  public static CuponeraViewModel newInstance(Api api) {
    return new CuponeraViewModel(api);
  }
}
