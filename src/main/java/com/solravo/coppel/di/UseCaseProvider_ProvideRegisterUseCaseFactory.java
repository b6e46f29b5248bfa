/*
 * Produces a RegisterUseCase from a RegisterRepository that is supplied by its own provider,
 * completing the Api-to-repository-to-use-case chain for registration. get() fetches the
 * repository anew on every call and delegates to UseCaseProvider.INSTANCE.provideRegisterUseCase.
 * checkNotNullFromProvides throws rather than let a null from the module be injected. create() and
 * the static method reach the same construction.
 */
package com.solravo.coppel.di;

import com.solravo.coppel.domain.repository.RegisterRepository;
import com.solravo.coppel.domain.use_case.RegisterUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseProvider_ProvideRegisterUseCaseFactory implements Factory<RegisterUseCase> {
  private final Provider<RegisterRepository> registerRepositoryProvider;

  public UseCaseProvider_ProvideRegisterUseCaseFactory(
      Provider<RegisterRepository> registerRepositoryProvider) {
    this.registerRepositoryProvider = registerRepositoryProvider;
  }

  @Override
  public RegisterUseCase get() {
    return provideRegisterUseCase(registerRepositoryProvider.get());
  }

  public static UseCaseProvider_ProvideRegisterUseCaseFactory create(
      Provider<RegisterRepository> registerRepositoryProvider) {
    return new UseCaseProvider_ProvideRegisterUseCaseFactory(registerRepositoryProvider);
  }

  public static RegisterUseCase provideRegisterUseCase(RegisterRepository registerRepository) {
    return Preconditions.checkNotNullFromProvides(UseCaseProvider.INSTANCE.provideRegisterUseCase(registerRepository));
  }
}
