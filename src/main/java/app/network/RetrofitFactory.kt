/*
 * Builds Retrofit instances that share one lazily created OkHttp client with 60-second timeouts, a
 * disk cache and request logging. Two clients derived from it add either ApiInterceptor, or
 * AuthInterceptor together with TokenAuthenticator, and buildRetrofit picks one by its flag.
 * Response bodies pass through CallbackDispatcher wrapped around the Gson converter, and Rx calls
 * run on the io scheduler. Each client is built on first use and reused by every later Retrofit.
 */
package app.network

import app.callbacks.CallbackDispatcher
import com.telvodor.android.TelvodorApplication
import com.google.gson.Gson
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit

object RetrofitFactory {
    /**
     * TelvodorApplication.context must be set before any client is first used, or the !! throws;
     * the cache holds 10L * 1024 * 1024 = 10,485,760 bytes.
     */
    private val cachingClient = lazy {
        OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS) // connect timeout
                .readTimeout(60, TimeUnit.SECONDS) // socket timeout
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(Cache(TelvodorApplication.context!!.cacheDir, 10L * 1024 * 1024))
                .addInterceptor(HttpLoggingInterceptor())
                .build()
    }

    private val apiClient = lazy {
        // Derived clients keep the timeouts, cache and logging interceptor, and HttpLoggingInterceptor
        // runs before the added interceptor.
        cachingClient.value.newBuilder()
                .addInterceptor(ApiInterceptor())
                .build()
    }

    /**
     * OkHttp asks TokenAuthenticator for a new request when a response comes back 401.
     */
    private val authClient = lazy {
        cachingClient.value.newBuilder()
                .addInterceptor(AuthInterceptor())
                .authenticator(TokenAuthenticator())
                .build()
    }

    @JvmStatic
    fun buildRetrofit(host: String, gson: Gson, authorized: Boolean): Retrofit {
        val rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())
        return Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(WrappingCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .client(if (authorized) apiClient.value else authClient.value)
                .build()
    }

    internal class WrappingCallAdapterFactory : Converter.Factory() {

        override fun responseBodyConverter(
                type: Type,
                annotationArray: Array<Annotation>,
                retrofit: Retrofit): Converter<ResponseBody, *> {
            // Asking for the next converter after this factory returns the Gson one and avoids
            // looping back into this factory.
            val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotationArray)
            return CallbackDispatcher<Any>(delegate)
        }

    }
}
