/*
 * Builds CouponViewModel instances for Dagger, taking the CouponUseCase from the held provider
 * each time get is called.
 */
package com.solravo.coppel.app.vm;

import com.solravo.coppel.domain.use_case.CouponUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CouponViewModel_Factory implements Factory<CouponViewModel> {
  private final Provider<CouponUseCase> couponUseCaseProvider;

  public CouponViewModel_Factory(Provider<CouponUseCase> couponUseCaseProvider) {
    this.couponUseCaseProvider = couponUseCaseProvider;
  }

  @Override
  public CouponViewModel get() {
    // The provider is asked again on each call, so whether the use case is shared depends on how
    // that provider is scoped.
    return newInstance(couponUseCaseProvider.get());
  }

  public static CouponViewModel_Factory create(Provider<CouponUseCase> couponUseCaseProvider) {
    return new CouponViewModel_Factory(couponUseCaseProvider);
  }

  public static CouponViewModel newInstance(CouponUseCase couponUseCase) {
    return new CouponViewModel(couponUseCase);
  }
}
