/*
 * Builds the network stack as Hilt singletons: the certificate pinner feeds the OkHttp client,
 * which backs the Retrofit service that AppRepo calls. Every request passes through one
 * interceptor that adds JSON and language headers before it is sent.
 */
package com.velvenor.app.di.module

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.velvenor.app.data.storage.remote.RetrofitApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object RetrofitModule {

    @Provides
    @Singleton
    fun getCertificatePinner(): CertificatePinner {
        // Connections to this host fail unless its certificate chain holds a key matching the
        // pinned sha256 hash; other hosts are not pinned.
        return CertificatePinner.Builder()
            .add(
                "www.media-portal.example",
                "sha256/7fa4ff68ec04a99d7528d5085f94907f4d1dd1c5381bacdc832ed5c960214676"
            ).build()
    }

    @Provides
    @Singleton
    fun getOkHttpClient(certificatePinner: CertificatePinner): OkHttpClient {
        // Reads and writes may each stall up to 600 seconds, ten minutes, before timing out.
        return OkHttpClient.Builder()
            .readTimeout(600, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .certificatePinner(certificatePinner)
            .addInterceptor { chain ->
                var request = chain.request().newBuilder().addHeader("Accept", "application/json")
                // When the request has no Accept-Language header, one is added with the value ar;
                // a caller's own value is left in place.
                if (chain.request().header("Accept-Language") == null)
                    request.addHeader(
                        "Accept-Language",
                        chain.request().header("Accept-Language") ?: "ar"
                    )
                chain.proceed(request.build())
            }
            .build()
    }

    @Provides
    @Singleton
    fun getApiServices(client: OkHttpClient): RetrofitApiService {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.google.com/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
            .client(client)
            .build()
        return retrofit.create(RetrofitApiService::class.java)
    }

}
