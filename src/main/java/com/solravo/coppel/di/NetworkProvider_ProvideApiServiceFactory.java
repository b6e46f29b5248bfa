/*
 * Supplies the Api on demand. Each get() pulls a Retrofit from the injected provider and passes it
 * to NetworkProvider.INSTANCE.provideApiService. If that module method returns null,
 * checkNotNullFromProvides throws an exception instead of injecting it.
 */
package com.solravo.coppel.di;

import com.solravo.coppel.data.data_source.remote.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkProvider_ProvideApiServiceFactory implements Factory<Api> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkProvider_ProvideApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    // Nothing is cached here, so every call asks the Retrofit provider again.
    return provideApiService(retrofitProvider.get());
  }

  public static NetworkProvider_ProvideApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkProvider_ProvideApiServiceFactory(retrofitProvider);
  }

  public static Api provideApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkProvider.INSTANCE.provideApiService(retrofit));
  }
}
