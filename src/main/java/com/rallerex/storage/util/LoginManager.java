/*
 * Runs a chained login to a storage box from one shared instance. login waits for the first result
 * from SsdpBoxManager, then four asynchronous HTTP steps run in a fixed order: loginToBox,
 * fetchBindingInfo, registerDevice and fetchUserInfo, each starting the next from its response
 * handler. The first two store parsed responses in fields that the following step reads, and
 * registerDevice saves the decrypted token and device id in AppPrefs. A failure ends the chain
 * with callback.onError, while success marks the manager logged in and notifies listeners and the
 * caller on the main thread.
 */
package com.rallerex.storage.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.ErrorHandler;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.LoginToBoxRespBean;
import com.rallerex.storage.bean.ResultBean;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Filled by loginToBox and read by fetchBindingInfo, which is only started after this is
     * assigned.
     */
    private LoginToBoxRespBean loginToBoxResp;
    /**
     * Filled by fetchBindingInfo; registerDevice takes the session key, password and both
     * signatures from it.
     */
    private BoxBindingRespBean boxBindingResp;
    /**
     * Created by the first addListener call; while null, notifyListeners does nothing. Being a
     * set, a listener added twice is notified once.
     */
    private Set<LoginCallback> listeners;
    private MediaType octetStreamType = MediaType.parse("application/octet-stream");

    private static LoginManager instance = new LoginManager();

    public static LoginManager getLoginManager() {
        return instance;
    }

    /**
     * The HTTP steps post their error and success callbacks here, so LoginCallback methods run on
     * the main thread in those paths.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loggedIn = false;//登录状态，true表示此时已经登录
    private boolean busy = false;
    /**
     * Set by login and cleared by the first connect result, so further results from that connect
     * don't start a second chain.
     */
    boolean checkPending = true;

    private LoginManager() {
    }

    private void loginToBox(@NonNull LoginCallback callback) {
        LogUtil.debug("登录盒子");
        FormBody requestBody = new FormBody.Builder()
                .add("client_id", DeviceIdProvider.getDeviceId(RalleRexApplication.appContext))//clientId
                .build();
        Request checkAndSignReq = new Request.Builder()
                .url(ApiUrls.getLoginBoxUrl())
                .post(requestBody)
                .build();
        HttpUtil.enqueue(checkAndSignReq, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError("loginToBoxError:\n" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        //{"serial_num":"","encrypted_session_key":"","encrypted_sn_sig_md5":""}
                        JSONObject json = new JSONObject(fsResponse.getBodyString());
                        // getString throws JSONException if any of the three keys is missing,
                        // ending the chain with onError.
                        String serial_number = json.getString("serial_num");
                        String encryptedSessionKey = json.getString("encrypted_session_key");
                        String encryptedSignature = json.getString("encrypted_sn_sig_md5");
                        // Must be assigned before fetchBindingInfo, which reads it.
                        loginToBoxResp = new LoginToBoxRespBean(serial_number, encryptedSessionKey, encryptedSignature);
                        fetchBindingInfo(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainHandler.post(() -> callback.onError("loginToBoxError:\n" + e.getMessage()));
                    }
                } else {
                    mainHandler.post(() -> callback.onError("loginToBoxError:\n" + response.message()));
                }
            }
        });
    }

    /**
     * A null errorMsg means success; the only call here passes null, after fetchUserInfo gets a
     * response. The loop runs in the posted task on the main thread.
     */
    private void notifyListeners(@Nullable final String errorMsg) {
        if (listeners == null) return;
        mainHandler.post(() -> {
            for (LoginCallback listener : listeners) {
                if (errorMsg == null) {
                    listener.onSuccess();
                } else {
                    listener.onError(errorMsg);
                }
            }
        });
    }

    private void fetchBindingInfo(@NonNull LoginCallback callback) {
        // The three values from loginToBox are packed by ProtocolCodec into a binary body sent as
        // application/octet-stream.
        byte[] buf = ProtocolCodec.buildUploadRequest(loginToBoxResp.getSerialNumber(), loginToBoxResp.getEncryptedSessionKey(), loginToBoxResp.getEncryptedSignature());

        RequestBody body = RequestBody.create(octetStreamType, buf);
        Request request = new Request.Builder()
                .url(ApiUrls.getBoxSignUrl())
                .post(body)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("appdev", "onCheckUrlFailure: " + e.getMessage());
                mainHandler.post(() -> callback.onError("getDecryptedPasswordAndSignature:" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResultBean resultBean = ProtocolCodec.parseResultBean(response.body().bytes());
                try {
                    // A parse exception or a null result both end the chain with onError;
                    // registerDevice runs only with a non-null binding.
                    boxBindingResp = ProtocolCodec.parseBoxBinding(resultBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> callback.onError("getDecryptedPasswordAndSignature，解析bindingrespbean的时候错误"));
                    return;
                }
                if (boxBindingResp != null) {
                    registerDevice(callback);
                } else {
                    mainHandler.post(() -> callback.onError("getDecryptedPasswordAndSignature error.获取到bindingRespbean为null"));
                }
            }
        });
    }

    private void registerDevice(LoginCallback callback) {
        String deviceId = DeviceIdProvider.getDeviceId(RalleRexApplication.currentActivity);
        String url = ApiUrls.getAuthUrl();
        byte[] signature = boxBindingResp.getSessionKeySignature();
        String sessionKey = boxBindingResp.getSessionKey();
        // The byte signatures are Base64-encoded and the password turned into a string before each
        // is encrypted with the session key from the binding.
        String encryptedSessionKeySignature = AesUtils.encrypt(sessionKey, Base64.encodeToString(signature, Base64.DEFAULT));

        String encryptedPasswordSeq = AesUtils.encrypt(sessionKey, String.valueOf(boxBindingResp.getPassword()));

        byte[] privateKeySig = boxBindingResp.getPasswordSignature();

        String encryptedPasswordSeqSig = AesUtils.encrypt(sessionKey, Base64.encodeToString(privateKeySig, Base64.DEFAULT));

        FormBody.Builder requestBodyBuilder = new FormBody.Builder()
                .add("device_type", String.valueOf(3))
                .add("name", DeviceIdProvider.getBluetoothName())
                .add("uuid", deviceId);
        // Each encrypted field is added only when AesUtils.encrypt returned non-null, so the
        // request is still sent with whichever fields remain.
        if (encryptedPasswordSeq != null) {
            requestBodyBuilder.add("encrypted_password_seq", encryptedPasswordSeq);
        }

        if (encryptedPasswordSeqSig != null) {
            requestBodyBuilder.add("encrypted_password_seq_sig", encryptedPasswordSeqSig);
        }

        if (encryptedSessionKeySignature != null) {
            requestBodyBuilder.add("encrypted_session_key_sig", encryptedSessionKeySignature);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(requestBodyBuilder.build())
                .build();

        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                FSResponse fsResponse = FSResponse.wrap(response);
                if (fsResponse.isSuccessfully()) {
                    try {
                        JSONObject bodyJson = new JSONObject(fsResponse.getBodyString());
                        String deviceId = bodyJson.getString("device_id");
                        String encryptedAuthToken = bodyJson.getString("encrypted_auth_token");
                        // The token is decrypted with the same session key used for the request
                        // fields, and it is stored with the new device id before fetchUserInfo
                        // runs.
                        String authToken = AesUtils.decrypt(sessionKey, encryptedAuthToken);
                        AppPrefs.setBoxToken(RalleRexApplication.appContext, authToken);
                        AppPrefs.setDeviceId(RalleRexApplication.appContext, deviceId);
                        fetchUserInfo(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mainHandler.post(() -> callback.onError(e.getLocalizedMessage()));
                    }
                } else {
                    // A non-success response becomes a localized message built from its error
                    // code, tagged as a remote server error.
                    mainHandler.post(() -> callback.onError(new ErrorHandler.ErrorMessage(fsResponse.getErrorCode(), ErrorHandler.ErrorType.REMOTE_SERVER).localizedErrorString()));
                }
            }
        });
    }

    private void fetchUserInfo(LoginCallback callback) {
        BoxApi.getUserInfo(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> callback.onError("getUserInfoBean:" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any response, whatever its status, counts as logged in; the body is not read.
                setLoggedIn(true);
                LogUtil.debug("登录盒子成功");
                notifyListeners(null);
                // Registered listeners and this login's callback each get onSuccess, in separate
                // posts to the main thread.
                mainHandler.post(callback::onSuccess);
            }
        });
    }

    public void login(@NonNull LoginCallback callback) {
        checkPending = true;
        SsdpBoxManager.getInstance().connect(true,
                new SsdpBoxManager.ConnectCallback() {
                    @Override
                    public void onError(String err) {
                        // Connect errors reach the caller directly, not through mainHandler.
                        callback.onError(err);
                    }

                    @Override
                    public void onResult(boolean remote, String boxUrl) {
                        // remote and boxUrl are not checked, so any first result starts the box
                        // login.
                        if (checkPending) {
                            checkPending = false;
                            loginToBox(callback);
                        }
                    }
                });
    }

    public void addListener(LoginCallback listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * A failing chain calls onError once from the step that failed and stops; onSuccess comes only
     * after fetchUserInfo.
     */
    public interface LoginCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

}
