/*
 * Builds the app-wide Retrofit instance and the Api implementation for Hilt. provideRetrofit sets
 * timeouts on an OkHttp builder and adds body logging only in debug builds. It then builds the
 * client into Retrofit with a Moshi converter. provideApiService turns that Retrofit into Api.
 */
package com.solravo.coppel.di

import com.solravo.coppel.BuildConfig
import com.solravo.coppel.data.data_source.remote.Api
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkProvider {
    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit {
        // Applied in seconds to the connect, read and write timeouts.
        val timeout = 10L
        // lazy makes every .value return the same builder, so the interceptor added below lands on
        // the builder that is later built.
        val httpClient = lazy {
            OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
        }

        val buildType = BuildConfig.BUILD_TYPE
        if(buildType.contentEquals("debug")) {
            // Debugging
            val httpInterceptor = HttpLoggingInterceptor()
            httpInterceptor.level = HttpLoggingInterceptor.Level.BODY
            httpClient.value.addInterceptor(httpInterceptor)
        }

        return Retrofit.Builder()
            .baseUrl("https://crm.sandbox.example")
            .client(httpClient.value.build())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): Api {
        return retrofit.create(Api::class.java)
    }
}
