/*
 * Single shared network client. getInstance builds it once: it maps domain keys to the server
 * address, wraps an OkHttp client in the request-rewriting interceptor, and creates the
 * HomeApiService proxy. The public methods either hand an Observable to subscribe, which fixes the
 * threads and the CommonSubscriber, or return a raw Call. Every request from the proxy, including
 * downloadImage, passes the interceptor before it is sent.
 */
package com.dh.commonlibrary.net;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.Cons;
import com.dh.commonlibrary.R;
import com.dh.commonutilslib.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Retrofit over HomeApiService, at the address of the string resource server_url. Requests run on
 * the io scheduler and report on the main thread through CommonSubscriber with the request's app_id.
 * The interceptor sends the app's user agent, points a request carrying the domain header at that
 * domain's address, and adds the stored access token to a URL carrying is_need_access_token=1.
 */
public class HttpUtil {
    /**
     * Created lazily by getInstance under the class lock, then reused for the life of the process.
     */
    private static HttpUtil instance;
    /**
     * Computed once when the class loads: the system http.agent property followed by Cons.UA_STR.
     */
    private static final String USER_AGENT = System.getProperty("http.agent") + Cons.UA_STR;

    private HomeApiService mApiService;
    /**
     * Keyed by the value of the domain header. Only the scheme, host and port of the mapped URL
     * are used, so a request keeps its own path and query. All four keys map to the same server
     * here.
     */
    private Map<String, HttpUrl> mDomains = new HashMap<>();

    private HttpUtil() {
        String serverUrl = BaseApplication.getInstance().getString(R.string.server_url);
        HttpUrl server = HttpUrl.get(serverUrl);
        mDomains.put(Cons.Api.LOGIN_MODULE, server);
        mDomains.put(Cons.Api.API_TOOLAPI_D1XZ, server);
        mDomains.put(Cons.Api.API_TOOLAPI2_D1XZ, server);
        mDomains.put(Cons.Api.FEEDBACK, server);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                // header() replaces any User-Agent the request already has rather than adding a
                // second one.
                Request.Builder builder = request.newBuilder().header(Cons.KEY_USER_AGENT, USER_AGENT);
                String domain = request.header(Cons.Api.DOMAIN_HEADER_NAME);
                if (domain != null) {
                    // The routing header is removed whether or not the key is known, so it never
                    // goes out with the request.
                    builder.removeHeader(Cons.Api.DOMAIN_HEADER_NAME);
                    HttpUrl base = mDomains.get(domain);
                    // An unknown domain key leaves the URL as Retrofit built it.
                    if (base != null) {
                        url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    }
                }
                // Only the exact value "1" triggers this. The marker parameter stays in the URL
                // and the token is appended as another parameter. The token is read from
                // preferences on every request, so a newly saved token applies to the next call.
                if ("1".equals(url.queryParameter("is_need_access_token"))) {
                    String token = SharedPreferencesUtil.getInstance().getString(Cons.KEY_ACCESS_TOKEN);
                    url = url.newBuilder().addQueryParameter(Cons.KEY_ACCESS_TOKEN, token).build();
                }
                // builder.url(url) carries both the host rewrite and the added token. Without it,
                // the request would go out with its original URL.
                return chain.proceed(builder.url(url).build());
            }
        }).build();
        // Relative URLs passed to the service methods resolve against server.
        mApiService = new Retrofit.Builder()
                .baseUrl(server)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(HomeApiService.class);
    }

    /**
     * Double-checked so that only the first callers take the lock.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    public Subscription getWithoutHeader(String url, Map<String, Object> params, IResponseCallback2 callback) {
        // The app_id is taken from params by a cast, so a non-String value there throws
        // ClassCastException. A missing key passes null to CommonSubscriber.
        return subscribe(mApiService.executeGetWithoutHeader(url, params), (String) params.get(Cons.KEY_APP_ID), callback);
    }

    public Subscription postWithoutHeader(String url, Map<String, Object> params, IResponseCallback2 callback) {
        return subscribe(mApiService.executePostWithoutHeader(url, params), (String) params.get(Cons.KEY_APP_ID), callback);
    }

    /**
     * bid is sent as its decimal text, e.g. 3 becomes "3".
     */
    public Subscription getVersionData(int bid, String app_id, IResponseCallback2 callback) {
        return subscribe(mApiService.getVersionData(String.valueOf(bid), app_id), app_id, callback);
    }

    /**
     * Returns an unexecuted Call. It skips subscribe, so the caller chooses the thread by calling
     * execute or enqueue.
     */
    public Call<ResponseBody> downloadImage(String imageUrl) {
        return mApiService.downloadImage(imageUrl);
    }

    /**
     * Work runs on the io scheduler and callbacks arrive on the main thread. The returned
     * Subscription is what BPresenter.addSubscrebe collects, so detachView can cancel it.
     */
    private Subscription subscribe(Observable<ResponseBody> observable, String app_id, IResponseCallback2 callback) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(callback, app_id));
    }
}
