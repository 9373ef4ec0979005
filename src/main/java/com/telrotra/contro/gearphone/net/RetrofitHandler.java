/*
 * Keeps one process-wide RequestInterface and rebuilds it when the server address changes.
 * getAPIService reads the system property on every call and compares it with the address the
 * cached service was built for. Setting the property at runtime therefore takes effect on the next
 * call. All rebuilt services share one OkHttpClient.
 */
package com.telrotra.contro.gearphone.net;

import com.telrotra.contro.gearphone.utils.KLog;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建访问升级服务器的 Retrofit 接口.
 * 服务器地址取系统属性 {@link #KEY_BASE_URL}（例如 http://127.0.0.1:8090/），未设置时为 Net.BASE_URL.
 */
public class RetrofitHandler {
    private static final String TAG = "RetrofitHandler";
    public static final String KEY_BASE_URL = "gearphone.upgrade.url";

    private static RetrofitHandler sInstance;
    /**
     * Shared by every service built, so its connection pool is kept across a change of address.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private String mBaseUrl;
    private RequestInterface mAPIService;

    public static synchronized RetrofitHandler getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitHandler();
        }
        return sInstance;
    }

    /**
     * synchronized so that two callers cannot both see a changed address and build services at the
     * same time.
     */
    public synchronized RequestInterface getAPIService() {
        String baseUrl = System.getProperty(KEY_BASE_URL, Net.BASE_URL);
        if (mAPIService == null || !baseUrl.equals(mBaseUrl)) {
            KLog.d(TAG, "upgrade server: " + baseUrl);
            mBaseUrl = baseUrl;
            mAPIService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mOkHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RequestInterface.class);
        }
        return mAPIService;
    }
}
