/*
 * Supplies Retrofit from NetworkProvider.INSTANCE.provideRetrofit, which takes no inputs, and
 * rejects a null result with an exception. The factory holds no state, so create() hands out one
 * shared instance.
 */
package com.solravo.coppel.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class NetworkProvider_ProvideRetrofitFactory implements Factory<Retrofit> {
  @Override
  public Retrofit get() {
    return provideRetrofit();
  }

  public static NetworkProvider_ProvideRetrofitFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Retrofit provideRetrofit() {
    return Preconditions.checkNotNullFromProvides(NetworkProvider.INSTANCE.provideRetrofit());
  }

  /**
   * Because this is a holder class, the shared factory is built only when create() first touches
   * it.
   */
  private static final class InstanceHolder {
    private static final NetworkProvider_ProvideRetrofitFactory INSTANCE = new NetworkProvider_ProvideRetrofitFactory();
  }
}
