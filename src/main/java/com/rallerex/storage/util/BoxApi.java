package com.rallerex.storage.util;

import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build OkHttp requests for the box and hand results to the caller's Callback.
 * Most methods wrap the callback so that a null callback is skipped. listFiles, registerDevice,
 * postEncodedData, uploadAccountFile, login and getDeviceStatus pass the callback straight to
 * HttpUtil.enqueue, so HttpUtil decides what a null callback does there.
 */
public class BoxApi {

    /**
     * Parsed once and reused by postEncodedData and uploadAccountFile. The other text/plain posts
     * parse the same type on each call.
     */
    private static MediaType TEXT_PLAIN = MediaType.parse("text/plain");

    /**
     * Returns the joined address, or null. Null comes back when there is no response or body, when
     * status is not 1, when a field is missing, or when the read fails. Callers must handle null.
     */
    public static String reverseGeocode(double longitude, double latitude) {
        String res = null;
        String url = ApiUrls.getRegeoUrl(latitude, longitude);
        Request request = new Request.Builder().url(url).build();
        Response response = HttpUtil.execute(request);
        // 将逆地理编码结果中的地址组件拼接成完整地址
        if (response != null) {
            try {
                if (response.body() != null) {
                    String s = response.body().string();
                    JSONObject jobj = new JSONObject(s);
                    // Any status other than 1 leaves the result null. org.json's getInt also
                    // accepts the numeric string "1".
                    if (jobj.getInt("status") == 1) {
                        JSONObject regeocodeComponent = jobj.getJSONObject("regeocode");
                        JSONObject addressComponent = regeocodeComponent.getJSONObject("addressComponent");
                        String country = addressComponent.getString("country");
                        String province = addressComponent.getString("province");
                        String city = addressComponent.getString("city");
                        String district = addressComponent.getString("district");
                        String township = addressComponent.getString("township");
                        JSONObject streetNumber = addressComponent.getJSONObject("streetNumber");
                        String street = streetNumber.getString("street");
                        String number = streetNumber.getString("number");
                        // The parts are joined with no separator. For example, parts "A", "B",
                        // "C", "D", "E", "F", "G" give "ABCDEFG".
                        res = String.format("%s%s%s%s%s%s%s", country, province, city, district, township, street, number);
                    }
                }
            } catch (JSONException | IOException e) {
                // Parse and read errors are only logged, so the method returns null instead of
                // throwing.
                ThrowableExtension.printStackTrace(e);
            }
        }
        return res;
    }


    public static void queryStatus(final int fileId, final Callback callback) {
        final String url = ApiUrls.getFileExtInfoUrl(fileId);
        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });

    }


    public static void listFiles(long offset, int count, Callback callback) {
        // Offset and count are numbers, so they go into the query without encoding.
        final String url = ApiUrls.getEventInfoUrl() + "?offset=" + offset + "&count=" + count;
        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, callback);
    }


    /**
     * 指定WiFi名称和WiFi密码然后应用设置来配置STA模式
     *
     * @param wifiSetting
     * @param name
     * @param password
     * @param callback
     */
    public static void applyWifiSetting(ResultsBean wifiSetting, String name, String password, String proto,
                                        String ip, String netmask, String gateway, String dns, final Callback callback) {
        // wifiSetting and its encryption must be non-null. Only the authentication list may be
        // null, which sends "none". An empty list throws at get(0), and only the first entry is
        // used.
        String ssid = wifiSetting.getSsid();
        String esp = wifiSetting.getEncryption().getAuthentication() == null ? "none" : wifiSetting.getEncryption().getAuthentication().get(0);

        // A null password is sent as an empty key. FormBody.Builder.add throws on a null value, so
        // every other field here must be non-null.
        if (password == null) {
            password = "";
        }
        // Unlike applyWifiConfig, this form carries a device field, and it is posted to the STA
        // mode endpoint.
        FormBody.Builder builder = new FormBody.Builder().add("proto", proto)
                .add("device", name).add("key", password)
                .add("encryption", esp).add("ssid", ssid)
                .add("dns", dns)
                .add("gateway", gateway)
                .add("ip_address", ip)
                .add("netmask", netmask);

        Request request = new Request.Builder().post(builder.build()).url(ApiUrls.getStaModeUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }

    /**
     * 配置box的wifi设置
     *
     * @param wifiSetting
     * @param password
     * @param callback
     */
    public static void applyWifiConfig(ResultsBean wifiSetting, String password, String proto,
                                       String ip, String netmask, String gateway, String dns, final Callback callback) {
        // Same rules as applyWifiSetting: wifiSetting and its encryption must be non-null, and a
        // null authentication list sends "none".
        String ssid = wifiSetting.getSsid();
        String esp = wifiSetting.getEncryption().getAuthentication() == null ? "none" : wifiSetting.getEncryption().getAuthentication().get(0);

        if (password == null) {
            password = "";
        }
        // No device field here, unlike applyWifiSetting.
        FormBody.Builder builder = new FormBody.Builder()
                .add("proto", proto)
                .add("key", password)
                .add("encryption", esp).add("ssid", ssid)
                .add("dns", dns)
                .add("gateway", gateway)
                .add("ip_address", ip)
                .add("netmask", netmask);
        Request request = new Request.Builder().url(ApiUrls.getConfigWifiStaUrl())
                .post(builder.build())
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    /**
     * 扫描WiFi
     *
     * @param listener
     */
    public static void scanWifi(final DeviceSocketClient.StatusListener listener) {
        // This bypasses HttpUtil and uses a fresh OkHttpClient. The call is enqueued, so the
        // listener runs on an OkHttp worker thread, not the main thread.
        Request request = new Request.Builder().url(ApiUrls.getWifiConfigUrl()).build();
        final OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // HTTP请求失败时改用设备socket的结果
                DeviceSocketClient.SocketResponse socketResponse = DeviceSocketClient.getInstance().scanWifi();
                // An error code of 0 counts as success, and the socket's response string is passed
                // on as the scan result.
                if (socketResponse.getErrorCode() == 0) {
                    listener.onReceived(socketResponse.getResponse());
                } else {
                    listener.onFailed("扫描WiFi失败。");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (listener != null) {
                    // The body is decoded with the platform default charset.
                    listener.onReceived(new String(response.body().bytes()));
                }
            }

        });
    }

    /**
     * 设备注册
     *
     * @param sessionKey
     * @param sessionKeySignature
     * @param callback
     */
    public static void registerDevice(String uuid, String sessionKey, String sessionKeySignature, String password,
                                      String passwordSignature, String remoteAccount, String remotePassword, Callback callback) {

        String encryptedSessionKeySignature = AesUtils.encrypt(sessionKey, sessionKeySignature);
        String encryptedPassword = AesUtils.encrypt(sessionKey, password);
        String encryptedPasswordSignature = AesUtils.encrypt(sessionKey, passwordSignature);
        String encryptedRemoteAccount = AesUtils.encrypt(sessionKey, remoteAccount);
        String encryptedRemotePassword = AesUtils.encrypt(sessionKey, remotePassword);


        String name = DeviceIdProvider.getBluetoothName();
        // uuid and the Bluetooth name are always sent, so both must be non-null.
        FormBody.Builder builder = new FormBody.Builder().add("uuid", uuid).add("name", name).add("device_type", String.valueOf(3));

        // An encrypted value that comes back null leaves its field out of the form instead of
        // sending it empty.
        if (encryptedPassword != null) {
            builder.add("encrypted_password_seq", encryptedPassword);
        }

        if (encryptedPasswordSignature != null) {
            builder.add("encrypted_password_seq_sig", encryptedPasswordSignature);
        }

        if (encryptedSessionKeySignature != null) {
            builder.add("encrypted_session_key_sig", encryptedSessionKeySignature);
        }

        if (encryptedRemoteAccount != null) {
            builder.add("encrypted_remote_account", encryptedRemoteAccount);
        }
        if (encryptedRemotePassword != null) {
            builder.add("encrypted_remote_password", encryptedRemotePassword);
        }
        String url = ApiUrls.getToBindUrl();
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        HttpUtil.enqueue(request, callback);
    }


    /**
     * 设置Box的网络参数
     *
     * @param proto
     * @param ip
     * @param netmask
     * @param gateway
     * @param callback
     */
    public static void setNetworkStatic(String proto, String ip, String netmask, String gateway, String dns, final Callback callback) {
        // All five values must be non-null, because FormBody.Builder.add rejects null.
        FormBody.Builder builder = new FormBody.Builder().add("proto", proto)
                .add("dns", dns)
                .add("gateway", gateway)
                .add("ip_address", ip)
                .add("netmask", netmask);
        Request request = new Request.Builder().url(ApiUrls.getConfigIpAddressUrl())
                .post(builder.build())
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }

    /**
     * 提交二进制数据
     *
     * @param mobile   手机号码
     * @param smsCode  验证码
     * @param password 密码
     * @param callback http回调
     */
    public static void submitBinaryData(String mobile, String smsCode, String password, final Callback callback) {
        byte[] data = ProtocolCodec.buildRegisterRequest(mobile, smsCode, password);

        // The ProtocolCodec bytes are sent unchanged. The text/plain label does not alter them.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), data);
        Request request = new Request.Builder().url(ApiUrls.getRegisterUrl()).post(requestBody).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void uploadBinary(String purpose, String mobile, final Callback callback) {
        // buildStringPairRequest receives mobile first and purpose second, the reverse of this
        // method's parameter order.
        byte[] data = ProtocolCodec.buildStringPairRequest(mobile, purpose);

        // This is the only ProtocolCodec post labelled application/octet-stream; the others use
        // text/plain.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        Request request = new Request.Builder().url(ApiUrls.getSendSmsCodeUrl()).post(requestBody).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });

    }


    public static void getDetail(String mobile, Callback callback) {
        String url = ApiUrls.getForgetPasswordUserCodeUrl(mobile);
        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void getBoxInfo(final Callback callback) {
        String boxInfoUrl = ApiUrls.getBoundBoxesUrl();
        Request request = new Request.Builder().url(boxInfoUrl).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, and an OkHttp body can be read only once. The caller's
                // onResponse therefore gets a response whose body is already used up. The parsed
                // bean is available from the file saved below.
                ResultBean resultBean = ProtocolCodec.parseResultBean(response.body().bytes());
                // Err 0 is success. Any other code is turned into an IOException carrying the code
                // and URL, and is delivered through onFailure.
                if (resultBean.getErr() == 0) {
                    BoxInfoBean boxInfoBean = ProtocolCodec.parseBoxInfo(resultBean);
                    // A failure while logging is caught so that it cannot stop the bean from being
                    // saved and the callback from running.
                    try {
                        LogUtil.debug(boxInfoBean);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        LogUtil.debug("boxinfobean 打印异常");
                    }

                    // The bean is saved before the callback runs, so the callback can already read
                    // it under "BOXINFOBEAN".
                    ObjectFileStore.writeToFile(boxInfoBean, "BOXINFOBEAN");
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } else if (callback != null) {
                    callback.onFailure(call, new IOException(buildErrorMessage(resultBean.getErr(), call)));
                }
            }
        });
    }


    private static String buildErrorMessage(long err, Call call) {
        // For example, err 5 gives "error code = 5 while invoke <request url>". Formatting uses
        // the default locale, so %d may use that locale's digits.
        return String.format(Locale.getDefault(), "error code = %d while invoke %s", err, call.request().url().toString());
    }

    public static void postEncodedData(String serialNumber, String encryptedSessionKey, String encryptedSignature, final Callback callback) {
        String url = ApiUrls.getRegisterBindingBoxUrl();
        byte[] data = ProtocolCodec.buildUploadRequest(serialNumber, encryptedSessionKey, encryptedSignature);
        RequestBody requestBody = RequestBody.create(TEXT_PLAIN, data);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        HttpUtil.enqueue(request, callback);
    }


    public static void postStringData(String mobile, String code, final Callback callback) {
        byte[] data = ProtocolCodec.buildOptionalRequest(mobile, code);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        Request request = new Request.Builder().url(ApiUrls.getForgetPasswordVerifyUrl())
                .post(body)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void getUserInfo(final Callback callback) {
        Request request = new Request.Builder().url(ApiUrls.getUserInfoUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in getBoxInfo, the body is read here, so the caller receives an already-read
                // body. The bean is saved under "INFORESPBEAN" before the callback runs.
                ResultBean resultBean = ProtocolCodec.parseResultBean(response.body().bytes());
                // A non-zero err reaches the caller through onFailure as an IOException, not
                // through onResponse.
                if (resultBean.getErr() == 0) {
                    UserInfoRespBean userInfoRespBean = ProtocolCodec.parseUserInfo(resultBean);
                    LogUtil.debug(userInfoRespBean);
                    ObjectFileStore.writeToFile(userInfoRespBean, "INFORESPBEAN");
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } else if (callback != null) {
                    callback.onFailure(call, new IOException(buildErrorMessage(resultBean.getErr(), call)));
                }
            }
        });
    }


    public static void postUserCredential(String mobile, String password, final Callback callback) {
        byte[] data = ProtocolCodec.buildIdRequest(mobile, password);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        Request request = new Request.Builder().url(ApiUrls.getForgetPasswordUrl())
                .post(body)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void getServerStatus(final Callback callback) {
        String statusUrl = ApiUrls.getForgetPasswordCodeUrl();
        Request request = new Request.Builder().url(statusUrl).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void updateDeviceName(String userId, String password, final Callback callback) {

        // buildPairRequest receives password first and userId second, the reverse of this method's
        // parameter order.
        byte[] data = ProtocolCodec.buildPairRequest(password, userId);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        final String url = ApiUrls.getRegisterPasswordUrl();
        Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    /**
     * 发起获取Box的Storage的信息
     *
     * @param callback
     */
    public static void getStorageInfo(final Callback callback) {
        Request request = new Request.Builder().url(ApiUrls.getWirelessConfigUrl()).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }

    public static void postAccountInfo(String email, String nickName, final Callback callback) {
        byte[] data = ProtocolCodec.buildShareRequest(email, nickName);
        final String url = ApiUrls.getRegisterUserInfoUrl();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        Request request = new Request.Builder().url(url).post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void checkFirmwareUpdate(final Callback callback) {
        String url = ApiUrls.getForgetWifiUrl();
        // An empty form is built so the request is a POST with no fields.
        FormBody.Builder builder = new FormBody.Builder();
        final FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });

    }


    public static void uploadAccountFile(String mobile, String code, Callback callback) {
        byte[] data = ProtocolCodec.buildPathRequest(mobile, code);
        RequestBody body = RequestBody.create(TEXT_PLAIN, data);
        String url = ApiUrls.getUpdatePhoneUrl();
        Request request = new Request.Builder().url(url).post(body).build();
        HttpUtil.enqueue(request, callback);
    }

    public static void initDefaultNetwork(final Callback callback) {
        String apMode = ApiUrls.getApModeUrl();
        // The values are fixed, and unlike the other network forms no netmask field is sent.
        FormBody.Builder builder = new FormBody.Builder().add("key", "")
                .add("encryption", "none")
                .add("proto", "static")
                .add("ip_address", "192.168.88.1")
                .add("gateway", "0.0.0.0")
                .add("dns", "114.114.114.114");
        FormBody query = builder.build();
        Request request = new Request.Builder().url(apMode).post(query).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }

    public static void login(String clientId, String account, final Callback callback) {
        String url = ApiUrls.getInitBindUrl();
        // clientId is sent as client_id and account as bakpal_account. Both must be non-null for
        // FormBody.
        FormBody.Builder builder = new FormBody.Builder()
                .add("client_id", clientId)
                .add("bakpal_account", account);
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        HttpUtil.enqueue(request, callback);
    }


    public static void getNetworkInfo(final Callback callback) {
        String url = ApiUrls.getNetworkStatusUrl();
        Request request = new Request.Builder().url(url)
                .build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }
        });
    }


    public static void getDeviceStatus(final Callback callback) {
        Request request = new Request.Builder().url(ApiUrls.getCapacityUrl()).build();
        HttpUtil.enqueue(request, callback);
    }


}
