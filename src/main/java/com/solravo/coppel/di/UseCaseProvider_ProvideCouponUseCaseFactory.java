/*
 * Produces a CouponUseCase from a CouponRepository that comes from another provider, completing
 * the Api-to-repository-to-use-case chain. get() fetches the repository fresh on each call and
 * delegates to UseCaseProvider.INSTANCE.provideCouponUseCase. checkNotNullFromProvides throws if
 * the module returns null. create() and the static method are two entry points to the same
 * construction.
 */
package com.solravo.coppel.di;

import com.solravo.coppel.domain.repository.CouponRepository;
import com.solravo.coppel.domain.use_case.CouponUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseProvider_ProvideCouponUseCaseFactory implements Factory<CouponUseCase> {
  private final Provider<CouponRepository> couponRepositoryProvider;

  public UseCaseProvider_ProvideCouponUseCaseFactory(
      Provider<CouponRepository> couponRepositoryProvider) {
    this.couponRepositoryProvider = couponRepositoryProvider;
  }

  @Override
  public CouponUseCase get() {
    return provideCouponUseCase(couponRepositoryProvider.get());
  }

  public static UseCaseProvider_ProvideCouponUseCaseFactory create(
      Provider<CouponRepository> couponRepositoryProvider) {
    return new UseCaseProvider_ProvideCouponUseCaseFactory(couponRepositoryProvider);
  }

  public static CouponUseCase provideCouponUseCase(CouponRepository couponRepository) {
    return Preconditions.checkNotNullFromProvides(UseCaseProvider.INSTANCE.provideCouponUseCase(couponRepository));
  }
}
