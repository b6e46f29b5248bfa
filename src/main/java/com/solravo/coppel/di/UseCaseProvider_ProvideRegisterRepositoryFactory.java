/*
 * Builds a RegisterRepository from the Api. get() resolves the Api through its provider on each
 * call and hands it to UseCaseProvider.INSTANCE.provideRegisterRepository, and a null result is
 * turned into an exception by checkNotNullFromProvides. The static method serves callers that
 * already hold an Api.
 */
package com.solravo.coppel.di;

import com.solravo.coppel.data.data_source.remote.Api;
import com.solravo.coppel.domain.repository.RegisterRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseProvider_ProvideRegisterRepositoryFactory implements Factory<RegisterRepository> {
  private final Provider<Api> apiProvider;

  public UseCaseProvider_ProvideRegisterRepositoryFactory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RegisterRepository get() {
    return provideRegisterRepository(apiProvider.get());
  }

  public static UseCaseProvider_ProvideRegisterRepositoryFactory create(Provider<Api> apiProvider) {
    return new UseCaseProvider_ProvideRegisterRepositoryFactory(apiProvider);
  }

  public static RegisterRepository provideRegisterRepository(Api api) {
    return Preconditions.checkNotNullFromProvides(UseCaseProvider.INSTANCE.provideRegisterRepository(api));
  }
}
