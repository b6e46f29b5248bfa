/*
 * Builds RegisterViewModel instances for Dagger from a RegisterUseCase provider; create() and the
 * public constructor are two equal ways to wrap that provider.
 */
package com.solravo.coppel.app.vm;

import com.solravo.coppel.domain.use_case.RegisterUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Each get() builds a new RegisterViewModel with the use case the provider returns
 * at that call.
 */
public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<RegisterUseCase> registerUseCaseProvider;

  public RegisterViewModel_Factory(Provider<RegisterUseCase> registerUseCaseProvider) {
    this.registerUseCaseProvider = registerUseCaseProvider;
  }

  @Override
  public RegisterViewModel get() {
    // The provider is asked on every call, so the use case binding's scope decides whether view
    // models share one use case.
    return newInstance(registerUseCaseProvider.get());
  }

  public static RegisterViewModel_Factory create(Provider<RegisterUseCase> registerUseCaseProvider) {
    return new RegisterViewModel_Factory(registerUseCaseProvider);
  }

  /**
   * Static so generated code can build the view model from a use case it already holds, without a
   * factory.
   */
  public static RegisterViewModel newInstance(RegisterUseCase registerUseCase) {
    return new RegisterViewModel(registerUseCase);
  }
}
