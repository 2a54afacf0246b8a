/*
 * Owns one shared OkHttpClient and the two ways of calling it: execute blocks and returns the
 * Response, while enqueue runs asynchronously and reacts to the outcome. The client is built
 * lazily on the first getClient call. Its TLS layer checks servers against the platform's default
 * CA store through SystemCertsTrustManager, and AuthInterceptor adds session and box credentials
 * read from AppPrefs to each network request. After the caller's callback has run, enqueue also
 * handles failures and 401 and 403 replies.
 */
package com.rallerex.storage.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.database.StorageDatabase;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /**
     * volatile together with the double check in getClient means only one client is built and
     * other threads see it fully constructed.
     */
    private static volatile OkHttpClient client;
    private static Object lock = new Object();

    /**
     * Returns null when the call throws IOException, so callers must check for null; a returned
     * Response is theirs to close.
     */
    public static Response execute(Request request) {
        Call call = getClient().newCall(request);
        try {
            return call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (lock) {
                if (client == null) {
                    // Timeouts are 30 s to connect and 60 s to read or write; responses are cached
                    // in a 10 MiB (10*1024*1024 bytes) directory under the app cache dir.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(60L, TimeUnit.SECONDS)
                            .sslSocketFactory(createSslSocketFactory(), new SystemCertsTrustManager())
                            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                            .followSslRedirects(true)
                            .cache(new Cache(new File(RalleRexApplication.appContext.getCacheDir(), "/OKhttp-cache"), 10*1024*1024))
                            .addNetworkInterceptor(new AuthInterceptor())
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * Registered as a network interceptor, so it runs for requests that reach the network, not for
     * answers served from the cache. A stored value equal to "unknown" is treated as absent and
     * not sent, and header() replaces any existing header of the same name.
     */
    private static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder request = chain.request().newBuilder();
            String sessionId = AppPrefs.getSessionId(RalleRexApplication.appContext);
            if (!"unknown".equals(sessionId)) {
                request.header("Cookie", "session=" + sessionId);
            }
            String boxToken = AppPrefs.getBoxToken(RalleRexApplication.appContext);
            if (!"unknown".equals(boxToken)) {
                request.header("x-access-token", boxToken);
                // client_id is sent only together with the token and is derived from the current
                // activity.
                request.header("client_id", DeviceIdProvider.getDeviceId(RalleRexApplication.currentActivity));
            }
            return chain.proceed(request.build());
        }
    }

    /**
     * The wrapper runs the caller's callback first, or closes the response when there is none,
     * then acts on the result: a network failure, or an unsuccessful status other than 401 or 403,
     * calls SsdpBoxManager.connect(false, null).
     */
    public static void enqueue(Request request, Callback responseCallback) {
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (responseCallback != null) {
                    responseCallback.onFailure(call, e);
                }
                SsdpBoxManager.getInstance().connect(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (responseCallback != null) {
                    responseCallback.onResponse(call, response);
                } else {
                    response.close();
                }
                // A 403 starts a new login through LoginManager with no-op callbacks and skips the
                // other checks; the status code stays readable after the body is closed.
                if (response.code() == 403) {
                    LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });
                    return;
                }

                if (response.code() == 401) {
                    // OkHttp runs this callback on a background thread, so the logout work is
                    // posted to the main looper, where Toast and activity starts can run.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing happens if the login screen is already current or the
                            // factory-reset flag is set.
                            if (!(RalleRexApplication.currentActivity instanceof LoginBaseActivity) && !AppPrefs.isFactoryReset(RalleRexApplication.appContext)) {
                                //登出
                                Intent intent = new Intent("closeAll");
                                RalleRexApplication.appContext.sendBroadcast(intent);

                                String sessionId = AppPrefs.getSessionId(RalleRexApplication.appContext);
                                StorageDatabase.getInstance().resetData();
                                //保存用户的登录sessionId
                                AppPrefs.setTimeoutSession(RalleRexApplication.appContext, sessionId);
                                //session过期后 应该重新登录
                                Intent intent2 = new Intent(RalleRexApplication.appContext, LoginBaseActivity.class);
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from an activity.
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                RalleRexApplication.appContext.startActivity(intent2);
                                Toast.makeText(RalleRexApplication.appContext, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    return;
                }

                if (!response.isSuccessful()) {
                    SsdpBoxManager.getInstance().connect(false, null);
                }
            }
        });
    }

    /**
     * Each instance looks up the platform trust manager on its own, so the one given to the
     * builder and the one inside the socket factory are separate objects.
     */
    private static class SystemCertsTrustManager implements X509TrustManager {

        /** The system's trust manager, looked up at the first handshake and kept for the next. */
        private X509TrustManager system;

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (system == null) {
                system = defaultTrustManager();
            }
            system.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * A null KeyStore selects the platform's default CA certificates; lookup errors are rethrown
     * as CertificateException, so the handshake fails instead of continuing.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Returns null if the TLS context cannot be created or initialised; the exception is only
     * printed.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory result = null;
        try {
            //ssl配置使用系统默认证书校验
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new SystemCertsTrustManager()}, new SecureRandom());
            result = sc.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
