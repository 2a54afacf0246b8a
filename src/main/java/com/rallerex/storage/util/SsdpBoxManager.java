/*
 * Finds a storage box and connects to it, either directly on the local network or through a relay,
 * and records which of the two routes is in use. connectWithFlags picks a path from the network
 * type. On Wi-Fi it tries the saved box URL first, then an SSDP search by serial number, then the
 * relay unless directOnly is set; on mobile data it goes to the relay at once. The connect paths
 * reach a box through connectToUrl, which sets boxConnected on the main thread and, once the box
 * answers, stores its URL in baseUrl and in preferences. The connecting flag stops a second
 * unforced call from starting while one is running, and registered listeners are told the
 * connected state after several of these outcomes.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.activity.login.CheckNewHddActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.HddNotFoundActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.NetworkType;
import com.rallerex.storage.bean.ssdp.FSSsdpDevice;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.util.upnp.SearchMessageHolder;
import com.rallerex.storage.util.upnp.SsdpHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the private constructor reads the last
 * saved box URL, so getBaseUrl has a value before any connection attempt.
 */
public class SsdpBoxManager {

    private static SsdpBoxManager instance;

    /**
     * Shared by the URL search tasks: searchBoxUrl and searchBoxUrls replace it with a new helper
     * just before starting a task, and the task reads results from whichever helper is current
     * when it runs.
     */
    private static SsdpHelper ssdpHelper;

    /**
     * Last type seen by detectNetworkType; set again at the start of each connect call.
     */
    private NetworkType networkType;

    /**
     * True after a box answered an /info request or after useBoxIp, false after a failed probe;
     * the value listeners receive from notifyListeners.
     */
    private volatile boolean boxConnected;

    /**
     * True while the relay is the active route, false once a LAN address answered;
     * connectWithFlags rebuilds it from the stored LAN flag when the saved URL answers.
     */
    private volatile boolean remoteConnected;

    /**
     * Set when connectWithFlags starts and cleared in each of its final callbacks; while it is
     * set, an unforced call returns at once.
     */
    private boolean connecting = false;

    /** Timeouts in a row of the relay probe in connectToUrl. */
    private int relayTimeouts;

    /**
     * Null until the first addListener; a HashSet, so adding the same listener twice keeps one
     * entry.
     */
    private Set<ConnectionListener> listeners;

    /**
     * Posts work to the main thread, so callbacks passed to connectToUrl run there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private String baseUrl;

    private SsdpBoxManager() {
        this.baseUrl = AppPrefs.getUrl(RalleRexApplication.appContext);
    }

    /**
     * Maps the active network to WIFI or MOBILE; no active network, a network not yet connected,
     * or any other transport type such as Ethernet all give UNKNOWN.
     */
    public NetworkType detectNetworkType(Context context) {
        NetworkType result = NetworkType.UNKNOWN;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.MOBILE;
            }
        }

        return result;
    }

    /**
     * Lazily creates the single instance; synchronized so two threads that call it first at the
     * same moment still get the same object.
     */
    public static synchronized SsdpBoxManager getInstance() {
        if (instance == null) {
            instance = new SsdpBoxManager();
        }
        return instance;
    }

    private void fetchRemoteIp(final RemoteCallback callback) {
        // With a saved serial the lookup is narrowed to that box by appending serial/ to the
        // bound-boxes URL; with none, the bare URL is requested.
        String serial = AppPrefs.getSerial(RalleRexApplication.appContext);
        String url = ApiUrls.getBoundBoxesUrl();
        if (serial != null) {
            url += serial + "/";
        }

        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.debug("Kai=== getRemoteIp failed: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into bytes because ProtocolCodec parses both the result
                // header and the box info from the same buffer.
                byte[] data = response.body().bytes();

                QuotaTable quotaTable = ProtocolCodec.parseResultHeader(data);
                // A missing header, or a nonzero value in its used-bytes field, counts as a failed
                // lookup; only zero goes on to reading the box info.
                if (quotaTable == null || quotaTable.getUsedBytes() != 0) {
                    LogUtil.debug("Kai=== getRemoteIp  parse failed");
                    if (callback != null) {
                        callback.onFailure("获取远程连接时返回的信息解析出错");
                    }
                } else {
                    // Only the first box's http_url is used; an empty or absent one is reported as
                    // a failure.
                    BoxInfoBean boxInfoBean = ProtocolCodec.parseFirstBoxInfo(data);
                    if (boxInfoBean != null && !TextUtils.isEmpty(boxInfoBean.getHttp_url())) {
                        LogUtil.debug("Kai=== getRemoteIp success: " + boxInfoBean.getHttp_url());
                        final String url = boxInfoBean.getHttp_url();
                        if (callback != null) {
                            if (url != null && !url.isEmpty()) {
                                callback.onSuccess(url);
                            } else {
                                callback.onFailure("");
                            }
                        }
                    } else {
                        LogUtil.debug("Kai=== getRemoteIp success is null");
                        if (callback != null) {
                            callback.onFailure("远程连接为空");
                        }
                    }
                }
            }
        });
    }

    /**
     * 尝试走远程，若成功则获取私有局域网ip，尝试连接，如果成功则切局域网，否则还是走远程
     */
    private void connectRemote(final ConnectCallback callback, final Context context) {
        // Works in two steps: reach the box through the relay URL from fetchRemoteIp, then try the
        // first LAN address the box reports. The callback can get onResult twice, first (true,
        // relay URL) and then (false, LAN URL) if the LAN address also answers.
        fetchRemoteIp(new RemoteCallback() {
            @Override
            public void onSuccess(final String ip) {
                LogUtil.debug("Kai=== tryGetRemoteIp verify box: " + ip);
                connectToUrl(ip, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.debug("Kai=== tryGetRemoteIp verify box failed: " + ip);
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                        // Relay probe failed: listeners hear boxConnected, which connectToUrl set
                        // to false just before calling this.
                        if (listeners != null) {
                            for (ConnectionListener listener : listeners) {
                                listener.onStateChanged(boxConnected);
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Relay answered: it becomes the active route, and LAN mode is switched
                        // off in preferences before the caller is told.
                        remoteConnected = true;
                        AppPrefs.setLanEnabled(context, false);
                        if (callback != null) {
                            callback.onResult(true, ip);
                        }

                        FSResponse fsResponse = FSResponse.wrap(response);
                        if (fsResponse.isSuccessfully()) {
                            try {
                                JSONObject jsonObject = new JSONObject(fsResponse.getBodyString());
                                // ip_list holds the box's LAN addresses as strings; with an empty
                                // list the relay stays in use and listeners are not notified.
                                JSONArray jsonArray = jsonObject.optJSONArray("ip_list");
                                if (jsonArray.length() == 0) {
                                    return;
                                }
                                // Only the first listed address is tried here, whereas
                                // fetchUnbindRemoteIp skips one fixed address.
                                final String lanIp = (String) jsonArray.get(0);
                                final String url = "http://" + lanIp + ":" + getBoxPort();
                                connectToUrl(url, new Callback() {
                                    @Override
                                    public void onFailure(Call call2, IOException e2) {
                                        // LAN address unreachable: the relay route and the
                                        // preferences set above stay as they are.
                                        notifyListeners();
                                    }

                                    @Override
                                    public void onResponse(Call call2, Response response2) {
                                        // LAN address answered: it becomes the route, since
                                        // connectToUrl has already stored it as baseUrl.
                                        remoteConnected = false;
                                        AppPrefs.setLanEnabled(context, true);
                                        if (callback != null) {
                                            callback.onResult(false, url);
                                        }
                                        notifyListeners();
                                    }
                                });
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        else {
                            // When the wrapped relay response is not successful, no LAN attempt is
                            // made, but listeners are still notified.
                            notifyListeners();
                        }
                    }
                });

            }

            @Override
            public void onFailure(String failureMsg) {
                if (callback != null) {
                    callback.onError(failureMsg);
                }
            }
        });
    }

    /**
     * 先走SSDP发现事件
     */
    private void connectBoxBySerial(final ConnectCallback callback, final Context context,
            String serial) {

        // BoxUrlTask calls these callbacks from doInBackground, so onSuccess below runs on a
        // worker thread, and the device-info query and the probe start from there, not from the
        // main thread.
        searchBoxUrl(context, serial, new RemoteCallback() {
            @Override
            public void onSuccess(final String ip) {
                // there may be 3 possibility:
                // 1. HDD serial is empty, then show HddNotFoundActivity
                // 2. Box is not initial, then show CheckNewHddActivity
                // 3. Otherwise verify the box url
                Uri uri = Uri.parse(ip);
                // The socket client is pointed at the found host before its device info is read;
                // when no info comes back (null), the checks are skipped and the URL is probed
                // directly.
                DeviceSocketClient.getInstance().setHostAddress(uri.getHost());
                DeviceSocketClient.DeviceInfo2 deviceInfo2 =
                        DeviceSocketClient.getInstance().getDeviceInfo();
                if (deviceInfo2 != null) {
                    if (TextUtils.isEmpty(deviceInfo2.getHddSerial())) {
                        if (callback != null) {
                            callback.onError("hdd_serial_empty");
                        }
                        Intent intent = new Intent(context, HddNotFoundActivity.class);
                        // NEW_TASK is needed because the context passed in from connectWithFlags
                        // is the application context, which can start activities only in a new
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;

                    } else if (!deviceInfo2.isBoxInitialized() || !deviceInfo2.isHddFormatted()) {

                        // Box found but not set up (not initialized, or disk not formatted): the
                        // caller gets box_not_initial, and the setup screen opens instead of a
                        // connection attempt.
                        if (callback != null) {
                            callback.onError("box_not_initial");
                        }
                        Intent intent = new Intent(context, CheckNewHddActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                }

                // Box passed the checks: probe it, and on success make it the LAN route.
                connectToUrl(ip, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                        if (listeners != null) {
                            for (ConnectionListener listener : listeners) {
                                listener.onStateChanged(boxConnected);
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        remoteConnected = false;
                        AppPrefs.setLanEnabled(context, true);
                        if (callback != null) {
                            callback.onResult(false, ip);
                        }
                        notifyListeners();
                    }
                });
            }

            @Override
            public void onFailure(String failureMsg) {
                if (callback != null) {
                    callback.onError(failureMsg);
                }
            }
        });
    }


    /**
     * Each callback passed in runs on the main thread after boxConnected has been set: true with
     * baseUrl saved on success, false on failure. Relay URLs are recognized by host name and get
     * an /info_dev probe before the /info request; other URLs go straight to requestBoxInfo.
     */
    private void connectToUrl(final String url, Callback callback) {
        // remote relay: probe /info_dev first, trying up to three times while it times out
        if (url.contains("relay.boxhost.example")) {
            String remoteUrl = url + "/info_dev";
            Request request = new Request.Builder().url(remoteUrl).build();
            // A fresh client for each call, with 15-second timeouts for the relay probe.
            new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Only a timeout is retried, matched by its class's simple name. The
                            // pre-increment makes timeouts one and two retry (counter 1 and 2,
                            // both below 3), and the third fails with the counter at 3.
                            if (e.getClass().getSimpleName().equals("SocketTimeoutException") && ++relayTimeouts < 3) {
                                connectToUrl(url, callback);
                                return;
                            }
                            // The counter is reset on the final failure and on success, so the
                            // next probe starts again from zero.
                            relayTimeouts = 0;
                            // isAppReady follows the relay probe: false after the final failure,
                            // true after any response.
                            RalleRexApplication.isAppReady = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boxConnected = false;
                                    callback.onFailure(call, e);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            relayTimeouts = 0;
                            // Any HTTP response to the probe counts as reached, whatever its
                            // status; the box is then checked through /info.
                            RalleRexApplication.isAppReady = true;
                            requestBoxInfo(url, callback);
                        }
                    });
        } else {
            requestBoxInfo(url, callback);
        }
    }

    private void requestBoxInfo(final String url, final Callback callback) {
        final boolean isRemote = url.contains("relay.boxhost.example");
        int timeout;
        if (isRemote) {
            timeout = 5;
        }
        else {
            timeout = 15;
        }
        String infoUrl = url + "/info?detailed=1&dev_token=test";
        Request request = new Request.Builder().url(infoUrl).build();
        new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // isUpgradeChecked tracks only LAN attempts: it is cleared on a LAN
                        // failure, set on a LAN success, and left untouched for the relay.
                        if (!isRemote) {
                            RalleRexApplication.isUpgradeChecked = false;
                        }
                        // Failure is delivered on the main thread after boxConnected is cleared,
                        // so the callback and any listeners it notifies see false.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boxConnected = false;
                                callback.onFailure(call, e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        // an error status is no box: it fails as an unreachable one does
                        if (!response.isSuccessful()) {
                            // Closed here because the body is never read on this path.
                            response.close();
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (!isRemote) {
                            RalleRexApplication.isUpgradeChecked = true;
                        }
                        // read here, off the main thread, as the callback runs on the main thread
                        final Response readResponse = response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                        // baseUrl, the saved URL and boxConnected are updated on the main thread
                        // before the callback runs, so the callback already sees the new route.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    baseUrl = url;
                                    AppPrefs.setUrl(RalleRexApplication.appContext, baseUrl);
                                    boxConnected = true;
                                    callback.onResponse(call, readResponse);
                                } catch (IOException e) {
                                    // Callback.onResponse declares IOException; it is only printed
                                    // here because the body is already in memory.
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });


                    }
                });
    }

    /**
     * Uses the box at url (http://ip:port) when it answers /info_dev: HTTP and socket requests go
     * to that address from then on. Blocks; call it off the main thread.
     */
    public void checkDeviceUrl(String url) {
        String ip = StringUtil.extractHost(url);
        if (pingDevice(ip)) {
            useBoxIp(RalleRexApplication.appContext, ip);
            DeviceSocketClient.getInstance().setHostAddress(ip);
        }
    }

    private boolean pingDevice(String ip) {
        // Blocking request; it is called from BoxUrlTask's doInBackground and from checkDeviceUrl.
        String url = "http://" + ip + ":" + getBoxPort() + "/info_dev";
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only a 2xx status counts as up; timeouts, refused connections and other IO errors
            // return false.
            return response.isSuccessful();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Unlike requestBoxInfo, this passes results straight through on OkHttp's callback thread and
     * changes no state: baseUrl and boxConnected stay as they were.
     */
    private void requestRemoteInfo(String url, final Callback callback) {
        Request request = new Request.Builder().url(url + "/info?detailed=1&dev_token=test").build();
        new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        callback.onResponse(call, response);
                    }
                });
    }

    /**
     * Tells each listener the current boxConnected; does nothing before the first addListener.
     */
    private void notifyListeners() {
        if (listeners != null) {
            for (ConnectionListener listener : listeners) {
                listener.onStateChanged(boxConnected);
            }
        }
    }

    /**
     * Always forced, so it starts even while another attempt is running; connectWithFlags detects
     * the network type again.
     */
    public void connect(Context context, final ConnectCallback cb) {
        networkType = detectNetworkType(context);
        connectWithFlags(true, false, cb);
    }

    public void searchSsdpDevices(final Context context, final SsdpCallback cb) {

        // No target IP is set, so the whole network is searched.
        new SsdpDeviceTask(context, cb).execute(new String[0]);
    }

    /**
     * findDevices calls the callback itself from doInBackground, so SsdpCallback methods run on
     * the worker thread, not the main thread.
     */
    private class SsdpDeviceTask extends AsyncTask {

        private Context context;

        private SsdpCallback callback;

        private String targetIp;

        public SsdpDeviceTask(Context context, SsdpCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public SsdpDeviceTask(String targetIp, Context context, SsdpCallback callback) {
            this.targetIp = targetIp;
            this.context = context;
            this.callback = callback;
        }

        protected List<FSSsdpDevice> findDevices(String... params) {
            List<FSSsdpDevice> devices = new ArrayList<FSSsdpDevice>();

            // A new helper for each task, separate from the shared static one the URL tasks use.
            SsdpHelper ssdpDevicesFind = new SsdpHelper(true);
            LogUtil.debug("ssdpDevicesFind 1111");

            List<String> results = null;
            // A non-empty targetIp narrows the search to that address; null or empty searches all.
            if ( targetIp != null && !targetIp.isEmpty() ) {
                results = ssdpDevicesFind.findByIp(targetIp);       // find by IP
            } else {
                results = ssdpDevicesFind.findAll();
            }
            LogUtil.debug("ssdpDevicesFind 2222");

            if ( results != null && !results.isEmpty() ) {

                for( int i=0; i<results.size(); i++){
                    try {
                        String item = results.get(i);
                        LogUtil.debug("ssdpDevicesFind string:"+item);

                        JSONObject jsonObject = new JSONObject(item);

                        // A result with no ip array throws JSONException and is skipped, and one
                        // with an empty array is dropped, so one bad entry never stops the loop.
                        JSONArray ja = jsonObject.getJSONArray("ip");
                        if (ja != null && ja.length() > 0) {

                            FSSsdpDevice ssdpDevice = new FSSsdpDevice();

                            ssdpDevice.parseSsdpDeviceWithJson(jsonObject);
                            Log.d("","receive dev serial = "+ ssdpDevice.getDeviceSerial() + " ips: "+ssdpDevice.getIpaddressList().toString());
                            devices.add(ssdpDevice);
                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            // Zero usable devices is reported as an error, not as an empty list.
            if (devices == null || devices.isEmpty()) {
                if (callback != null ) {
                    callback.onError("SSDP发现不了");
                }
            } else {
                if (callback != null ) {
                    callback.onDevicesFound(devices);
                }
            }

            LogUtil.debug("ssdpDevicesFind finished");
            return devices;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The varargs array is cast back to String[]; every execute call in this class passes
            // a String[], so the cast holds.
            return findDevices((String[])params);
        }
    }

    public void useBoxIp(Context context, String ipAddress) {
        boxConnected = true;
        baseUrl = "http://" + ipAddress + ":" + getBoxPort() ;
        AppPrefs.setLanEnabled(context, true);
        AppPrefs.setUrl(context, baseUrl);

    }

    public void searchBoxUrls(Context context, String sn, final BoxUrlCallback cb) {

        // The helper is replaced before execute because the task reads the static field once it
        // runs; the serial goes to the task as its only parameter.
        ssdpHelper = new SsdpHelper(true);
        new BoxUrlsTask(context, cb).execute(new String[]{sn});
    }

    public void searchBoxUrl(Context context, String sn, final RemoteCallback boxCb) {

        ssdpHelper = new SsdpHelper(true);
        // Same order as searchBoxUrls; BoxUrlTask pings each found address and reports only the
        // first one that answers.
        new BoxUrlTask(context, boxCb).execute(new String[]{sn});
    }

    public void addListener(ConnectionListener lsn) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(lsn);
    }

    public void setBaseUrl(String baseUrl) {
        // Changes only the in-memory URL; unlike the connect paths, it does not save it to
        // preferences.
        this.baseUrl = baseUrl;
    }

    /**
     * Finds the relay URL for box sn, checks it with /info, then prefers a LAN address the box
     * lists. onSuccess gets the LAN URL if that address answers, otherwise the relay URL; lookup
     * or relay failures go to onFailure.
     */
    public void fetchUnbindRemoteIp(String sn, final Context context, final RemoteCallback callback) {
        String url = ApiUrls.getRemoteBindBoxUrl(sn);
        Request request = new Request.Builder().url(url).build();
        HttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.debug("Kai=== getUnbindRemoteIp failed: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] data = response.body().bytes();

                QuotaTable quotaTable = ProtocolCodec.parseResultHeader(data);
                // Same header rule as fetchRemoteIp: only zero in the used-bytes field goes on.
                if (quotaTable == null || quotaTable.getUsedBytes() != 0) {
                    LogUtil.debug("Kai=== getUnbindRemoteIp  parse failed");
                    if (callback != null) {
                        callback.onFailure("获取远程连接时返回的信息解析出错");
                    }
                } else {
                    BoxInfoBean boxInfoBean = ProtocolCodec.parseFirstBoxInfo(data);
                    if (boxInfoBean != null && !TextUtils.isEmpty(boxInfoBean.getHttp_url())) {
                        LogUtil.debug("Kai=== getUnbindRemoteIp success: " + boxInfoBean.getHttp_url());
                        final String httpUrl = boxInfoBean.getHttp_url();
                        // Checked through requestRemoteInfo, which leaves baseUrl and boxConnected
                        // untouched, so only a later LAN connect changes them.
                        requestRemoteInfo(httpUrl, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (callback != null) {
                                    callback.onFailure("远程连接无法访问");
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                String ip;
                                FSResponse fsResponse = FSResponse.wrap(response);
                                if (fsResponse.isSuccessfully()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(fsResponse.getBodyString());
                                        JSONArray jsonArray = jsonObject.optJSONArray("ip_list");
                                        ip = null;
                                        // Takes the first listed address that is not the one fixed
                                        // excluded address, compared case-insensitively; a list
                                        // holding only that address leaves ip null, and the relay
                                        // URL is returned.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String tmp = (String) jsonArray.get(i);
                                            LogUtil.debug("Kai=== get lan ip from remote:" + tmp);
                                            if (!tmp.equalsIgnoreCase("192.168.88.1")) {
                                                ip = tmp;
                                                break;
                                            }
                                        }
                                        // No usable LAN address: the relay becomes the route, with
                                        // LAN mode off.
                                        if (ip == null || ip.isEmpty()) {
                                            remoteConnected = true;
                                            AppPrefs.setLanEnabled(context, false);
                                            if (callback != null) {
                                                callback.onSuccess(httpUrl);
                                            }
                                            return;
                                        }
                                        final String lanUrl = "http://" + ip + ":" + getBoxPort();
                                        LogUtil.debug("Kai=== verify lan ip from remote:" + lanUrl);
                                        // connectToUrl stores lanUrl as baseUrl if it answers; if
                                        // it doesn't, the relay URL is returned instead of an
                                        // error.
                                        connectToUrl(lanUrl, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                remoteConnected = true;
                                                AppPrefs.setLanEnabled(context, false);
                                                if (callback != null) {
                                                    callback.onSuccess(httpUrl);
                                                }
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) {
                                                remoteConnected = false;
                                                AppPrefs.setLanEnabled(context, true);
                                                if (callback != null) {
                                                    callback.onSuccess(lanUrl);
                                                }
                                                notifyListeners();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else if (callback != null) {
                                    callback.onFailure("远程连接无法访问");
                                }
                            }
                        });
                    } else {
                        LogUtil.debug("Kai=== getUnbindRemoteIp success is null");
                        if (callback != null) {
                            callback.onFailure("远程连接为空");
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as searchSsdpDevices, but limited to targetIp.
     */
    public void searchSsdpDevicesByIp(String targetIp, final Context context,
            final SsdpCallback cb) {
        new SsdpDeviceTask(targetIp, context, cb).execute(new String[0]);
    }

    public void connect(final boolean force, final ConnectCallback cb) {
        // Never directOnly: when no direct route works, the relay is tried.
        connectWithFlags(force, false, cb);
    }

    public void connectWithFlags(final boolean force, final boolean directOnly,
                                 final ConnectCallback cb) {
        // An unforced call during a running attempt returns without calling cb at all.
        if (connecting && !force) {
            return;
        }
        // The application context is used for every step, including the activities that
        // connectBoxBySerial may start.
        final Context context = RalleRexApplication.appContext;
        connecting = true;
        networkType = detectNetworkType(context);
        if (networkType == NetworkType.WIFI) {
            final String wifiIp = getWifiIp();
            String savedWifi = AppPrefs.getWifiInfo(context);
            // Same phone Wi-Fi address as the one saved, so the saved URL is tried first. In this
            // branch, setWifiInfo is called only after a fallback connect succeeds.
            if (savedWifi.equals(wifiIp)) {
                final String url = AppPrefs.getUrl(context);
                connectToUrl(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        boxConnected = false;
                        // Here the fallback serial comes from the box info cached in the
                        // BOXINFOBEAN file, not from AppPrefs as in the other Wi-Fi branch.
                        BoxInfoBean boxInfo = (BoxInfoBean) ObjectFileStore.readFromFile(
                                "BOXINFOBEAN");
                        connectBoxBySerial(
                                new ConnectCallback() {
                                    @Override
                                    public void onResult(boolean remote, String boxUrl) {
                                        AppPrefs.setWifiInfo(context, wifiIp);
                                        if (cb != null) {
                                            cb.onResult(remote, boxUrl);
                                        }
                                        connecting = false;
                                    }

                                    @Override
                                    public void onError(String failureMsg) {
                                        // directOnly stops here: the SSDP error goes to cb and the
                                        // relay is not tried.
                                        if (directOnly) {
                                            if (cb != null) {
                                                cb.onError(failureMsg);
                                            }
                                            connecting = false;
                                            return;
                                        }
                                        connectRemote(new ConnectCallback() {
                                            @Override
                                            public void onResult(boolean remote,
                                                                 String boxUrl) {
                                                AppPrefs.setWifiInfo(context, wifiIp);
                                                if (cb != null) {
                                                    cb.onResult(remote, boxUrl);
                                                }
                                                connecting = false;
                                            }

                                            @Override
                                            public void onError(String failureMsg) {
                                                if (cb != null) {
                                                    cb.onError(failureMsg);
                                                }
                                                connecting = false;
                                            }
                                        }, context);
                                    }
                                }, context, boxInfo.getSerial_num());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Saved URL answered: the route type is taken from the stored LAN flag,
                        // not probed again.
                        remoteConnected = !AppPrefs.isLanEnabled(context);
                        if (cb != null) {
                            cb.onResult(remoteConnected, url);
                        }
                        connecting = false;
                    }
                });
            } else {
                final String serial = AppPrefs.getSerial(context);
                LogUtil.debug("Kai=== Saved serial number:" + serial);
                // Without a saved serial there is nothing to search for, so the attempt ends with
                // an error.
                if (serial == null) {
                    if (cb != null) {
                        cb.onError("Unknown Serial Number");
                    }
                    connecting = false;
                    return;
                }
                // Different Wi-Fi: the stored URL is skipped and the box is searched for by serial
                // on this network; a success here does not update the saved Wi-Fi address.
                connectBoxBySerial(new ConnectCallback() {
                    @Override
                    public void onResult(boolean remote, String boxUrl) {
                        if (cb != null) {
                            cb.onResult(remote, boxUrl);
                        }
                        connecting = false;
                    }

                    @Override
                    public void onError(String failureMsg) {
                        if (directOnly) {
                            if (cb != null) {
                                cb.onError(failureMsg);
                            }
                            connecting = false;
                            return;
                        }
                        connectRemote(new ConnectCallback() {
                            @Override
                            public void onResult(boolean remote, String boxUrl) {
                                if (cb != null) {
                                    cb.onResult(remote, boxUrl);
                                }
                                connecting = false;
                            }

                            @Override
                            public void onError(String failureMsg) {
                                if (cb != null) {
                                    cb.onError(failureMsg);
                                }
                                connecting = false;
                            }
                        }, context);
                    }
                }, context, serial);
            }
        } else if (networkType == NetworkType.MOBILE) {
            // Mobile data can't reach the LAN, so only the relay is tried, whatever directOnly
            // says.
            connectRemote(new ConnectCallback() {
                @Override
                public void onResult(boolean remote, String boxUrl) {
                    if (cb != null) {
                        cb.onResult(remote, boxUrl);
                    }
                    connecting = false;
                }

                @Override
                public void onError(String failureMsg) {
                    if (cb != null) {
                        cb.onError(failureMsg);
                    }
                    connecting = false;
                }
            }, context);
        } else {
            // No usable network: listeners are told false directly, and boxConnected is not
            // touched.
            if (listeners != null) {
                for (ConnectionListener listener : listeners) {
                    listener.onStateChanged(false);
                }
            }
            LogUtil.debug("Kai=== Phone Connectivity not connectted.");
            if (cb != null) {
                cb.onError("Unknown Network Type");
            }
            connecting = false;
        }
    }

    /**
     * Formats WifiInfo's int address, whose lowest byte is the first octet; for example,
     * 0x04030201 gives 1.2.3.4. Returns an empty string when there is no Wi-Fi manager, no
     * connection info or no MAC address.
     */
    String getWifiIp() {
        String info = "";
        WifiInfo wifiInfo = null;
        WifiManager wifiMgr = (WifiManager) RalleRexApplication.appContext
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            wifiInfo = wifiMgr.getConnectionInfo();
        }
        if (wifiInfo != null) {
            if (wifiInfo.getMacAddress() != null) {
                int ip = wifiInfo.getIpAddress();
                info = (ip & 0xFF) + "." +
                        ((ip >> 8) & 0xFF) + "." +
                        ((ip >> 16) & 0xFF) + "." +
                        (ip>>24 & 0xFF);
            }
        }
        return info;
    }

    public void removeListener(ConnectionListener lsn) {
        if (listeners != null) {
            listeners.remove(lsn);
        }
    }


    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The box's HTTP port: 8081, unless the "box_http_port" setting in the rallerex_dev
     * preferences says otherwise.
     */
    public static String getBoxPort() {
        return RalleRexApplication.appContext.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE).getString("box_http_port", "8081");
    }

    /**
     * Receives boxConnected through notifyListeners, or false directly when there is no usable
     * network.
     */
    public interface ConnectionListener {
        void onStateChanged(boolean connected);
    }

    /**
     * remote is true for the relay route and false for a LAN address; boxUrl is the URL that
     * answered.
     */
    public interface ConnectCallback {
        void onResult(boolean remote, String boxUrl);

        void onError(String failureMsg);
    }

    public interface SsdpCallback {
        void onDevicesFound(List<FSSsdpDevice> devices);

        void onError(String failureMsg);
    }

    public interface BoxUrlCallback {
        void onUrlsFound(List<String> urls);

        void onError(String failureMsg);
    }

    public interface RemoteCallback {
        void onSuccess(String url);

        void onFailure(String failureMsg);
    }

    /**
     * Runs the serial search on a worker thread and calls RemoteCallback from there; onPostExecute
     * only passes the result to an empty hook.
     */
    private class BoxUrlTask extends AsyncTask {

        private Context context;

        private RemoteCallback callback;

        public BoxUrlTask(Context context, RemoteCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected String findBoxUrl(String... params) {
            // The serial is set as the search message before the shared helper's results are read;
            // only the first result is used.
            SearchMessageHolder.setMessage(params[0]);
            List<String> results = ssdpHelper.getResults();
            String ip = null;
            if (results != null && !results.isEmpty()) {
                String item = results.get(0);
                try {
                    JSONObject jsonObject = new JSONObject(item);
                    JSONArray jsonArray = jsonObject.getJSONArray("ip");
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Addresses are pinged in list order and the first one that answers
                            // /info_dev wins; if none answers, onFailure is called.
                            if (pingDevice((String) jsonArray.get(j))) {
                                ip = (String) jsonArray.get(j);
                                break;
                            }
                        }
                    }
                    Log.d("", "receive ip = " + ip);
                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
            if (TextUtils.isEmpty(ip)) {
                if (callback != null) {
                    callback.onFailure("ssdp发现不了");
                }
            } else {
                if (callback != null) {
                    // The callback gets a full URL with the configured port, while the bare ip is
                    // returned to onPostExecute.
                    callback.onSuccess("http://" + ip + ":" + getBoxPort());
                }
            }
            return ip;
        }

        protected void onUrlFound(String ip) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return findBoxUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUrlFound((String) o);
        }
    }

    /**
     * Like BoxUrlTask, but lists every address of the first result as a URL without pinging any of
     * them.
     */
    private class BoxUrlsTask extends AsyncTask {

        private Context context;

        private BoxUrlCallback callback;

        public BoxUrlsTask(Context context, BoxUrlCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected List<String> findBoxUrls(String... params) {
            SearchMessageHolder.setMessage(params[0]);
            List<String> results = ssdpHelper.getResults();
            List<String> urls = new ArrayList<String>();
            if (results != null && !results.isEmpty()) {
                String item = results.get(0);
                String ip = null;
                try {
                    JSONObject jsonObject = new JSONObject(item);
                    JSONArray jsonArray = jsonObject.getJSONArray("ip");
                    if (jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            urls.add("http://" + jsonArray.getString(j) + ":" + getBoxPort());
                        }
                    }
                    Log.d("", "receive ip = " + ip);
                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
            // An empty list is reported through onError, whether it comes from no results, an
            // empty ip array or a JSON error.
            if (urls.isEmpty()) {
                if (callback != null) {
                    callback.onError("SSDP发现不了");
                }
            } else {
                if (callback != null) {
                    callback.onUrlsFound(urls);
                }
            }
            return urls;
        }

        protected void onUrlsFound(List<String> urls) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return findBoxUrls((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUrlsFound((List<String>) o);
        }
    }
}
