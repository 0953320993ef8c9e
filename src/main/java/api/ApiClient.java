package api;

import android.content.Context;

import com.App;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.network.APIService;
import com.network.AWSService;
import com.network.PlaceApiService;

import java.util.concurrent.TimeUnit;

import app.util.passenger.PreferenceStore;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the clients of the app's servers. The back end's address is the setting server_url; the
 * system property server.url overrides it. The place server's address comes from the labels.
 */
public final class ApiClient {
    public static final String SERVER_URL_PROPERTY = "server.url";
    public static final String MEMBER_HEADER = "X-Member-Id";
    public static final String TOKEN_HEADER = "X-Session-Token";

    private ApiClient() {
    }

    private static Retrofit retrofit(String baseUrl, OkHttpClient.Builder client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static String serverUrl(Context context) {
        return System.getProperty(SERVER_URL_PROPERTY, context.getString(R.string.server_url));
    }

    /** The back end, sending the signed-in user's id and session token with each request. */
    public static APIService create(Context context, GeneralFunctions generalFunctions) {
        Context appContext = context.getApplicationContext();
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder()
                        .header(MEMBER_HEADER, generalFunctions.getMemberId())
                        .header(TOKEN_HEADER, PreferenceStore.instance.getString(appContext, "currentUserToken", ""))
                        .build()));
        return retrofit(serverUrl(appContext), client).create(APIService.class);
    }

    /** The place server (geocode, route, search) at the given address. */
    public static PlaceApiService create(String baseUrl) {
        return retrofit(baseUrl, new OkHttpClient.Builder()).create(PlaceApiService.class);
    }

    /** Uploads to the absolute addresses the back end hands out. */
    public static AWSService getService() {
        return retrofit(serverUrl(App.getContext()), new OkHttpClient.Builder()).create(AWSService.class);
    }

    /** An address on the back end: server_url (or the system property server.url) plus the path. */
    public static String backEndUrl(Context context, String path) {
        return serverUrl(context.getApplicationContext()) + path;
    }
}
