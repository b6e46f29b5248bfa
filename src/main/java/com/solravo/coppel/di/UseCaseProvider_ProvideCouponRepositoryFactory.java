/*
 * Builds a CouponRepository from the Api. get() resolves the Api through its provider on every
 * call and passes it to UseCaseProvider.INSTANCE.provideCouponRepository, whose result must be
 * non-null or checkNotNullFromProvides throws. The static method lets a caller that already holds
 * an Api skip the provider.
 */
package com.solravo.coppel.di;

import com.solravo.coppel.data.data_source.remote.Api;
import com.solravo.coppel.domain.repository.CouponRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseProvider_ProvideCouponRepositoryFactory implements Factory<CouponRepository> {
  private final Provider<Api> apiProvider;

  public UseCaseProvider_ProvideCouponRepositoryFactory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CouponRepository get() {
    return provideCouponRepository(apiProvider.get());
  }

  public static UseCaseProvider_ProvideCouponRepositoryFactory create(Provider<Api> apiProvider) {
    return new UseCaseProvider_ProvideCouponRepositoryFactory(apiProvider);
  }

  public static CouponRepository provideCouponRepository(Api api) {
    return Preconditions.checkNotNullFromProvides(UseCaseProvider.INSTANCE.provideCouponRepository(api));
  }
}
