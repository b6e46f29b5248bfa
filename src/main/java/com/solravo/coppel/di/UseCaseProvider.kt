/*
 * Binds the repository interfaces to their Api-backed implementations and builds the use cases
 * from them, each as one app-wide instance. Hilt takes Api from NetworkProvider, feeds it to the
 * repositories, then passes those repositories into the use cases.
 */
package com.solravo.coppel.di

import com.solravo.coppel.data.data_source.remote.Api
import com.solravo.coppel.data.repository.CouponRepositoryData
import com.solravo.coppel.data.repository.RegisterRepositoryData
import com.solravo.coppel.domain.repository.CouponRepository
import com.solravo.coppel.domain.repository.RegisterRepository
import com.solravo.coppel.domain.use_case.CouponUseCase
import com.solravo.coppel.domain.use_case.RegisterUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object UseCaseProvider {
    @Provides
    @Singleton
    fun provideRegisterRepository(api: Api): RegisterRepository = RegisterRepositoryData(api)

    /**
     * The use case receives the RegisterRepository binding above, not RegisterRepositoryData
     * directly.
     */
    @Provides
    @Singleton
    fun provideRegisterUseCase(registerRepository: RegisterRepository): RegisterUseCase = RegisterUseCase(registerRepository)

    @Provides
    @Singleton
    fun provideCouponRepository(api: Api): CouponRepository = CouponRepositoryData(api)

    /**
     * Coupons follow the same pattern, taking the CouponRepository binding.
     */
    @Provides
    @Singleton
    fun provideCouponUseCase(couponRepository: CouponRepository): CouponUseCase =  CouponUseCase(couponRepository)

}
