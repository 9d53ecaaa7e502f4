package by.galnodex.tv.core.api;

import android.os.Handler;
import android.os.Looper;

import by.galnodex.tv.core.GalnodexApp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Api on the stored vendor URL. Each call sends the key it is given, not the stored one,
 * so a key can be checked before it is stored.
 */
public class Core {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(ConstantsCore.NETWORK_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ConstantsCore.NETWORK_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(ConstantsCore.NETWORK_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build();

    public static Api api(final String authKey) {
        OkHttpClient keyClient = client.newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder()
                    .header("User-Agent", ConstantsCore.USER_AGENT);
            if (authKey != null) {
                request.header("Authorization", "Basic " + authKey);
            }
            return chain.proceed(request.build());
        }).build();

        // Retrofit posts callbacks to the main thread by itself only on Dalvik.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Credentials.getInstance(GalnodexApp.getContext()).getVendorURL())
                .client(keyClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Api.class);
    }
}
