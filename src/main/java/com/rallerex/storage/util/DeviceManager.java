/*
 * Keeps a process-wide list of devices and the currently connected device. Both are refreshed by
 * polling two HTTP endpoints on a single background thread, and the results are pushed to
 * listeners on the main thread. Each refresh fetches the device map, drops entries whose type is
 * above 4 and then asks for the connected device. Only after both calls does it swap in the new
 * list and the connected device. startRefreshing polls until stopRefreshing is called, refreshNow
 * runs one pass on the same executor, and listeners receive the list when added and after each
 * successful refresh.
 */
package com.rallerex.storage.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.bean.DeviceInfoResult;
import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.RestoreInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    private DeviceManager() {
    }

    /**
     * The holder-class idiom creates the instance when InstanceHolder is first loaded, which the
     * JVM does once.
     */
    public static DeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static DeviceManager instance = new DeviceManager();
    }

    private DeviceInfo deviceInfo;
    private DeviceInfoResult deviceInfoResult;
    /**
     * Cleared by a refresh whose connected-device answer holds no device; otherwise kept until it
     * is set again.
     */
    private RestoreInfo.BackupsBean selectedBackup;
    private ScheduledExecutorService scheduler;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * CopyOnWriteArraySet lets the refresh thread iterate while other threads add or remove
     * listeners, and it ignores duplicate adds.
     */
    private Set<DeviceListListener> listeners = new CopyOnWriteArraySet<>();

    private List<DeviceInfo> devices = new ArrayList<>();

    /**
     * Replaces the element that equals the argument by DeviceInfo.equals. If none matches, indexOf
     * gives -1 and set throws IndexOutOfBoundsException.
     */
    public void updateDevice(DeviceInfo deviceInfo) {
        int index = devices.indexOf(deviceInfo);
        devices.set(index, deviceInfo);
    }

    public void setSelectedBackup(RestoreInfo.BackupsBean selectedBackup) {
        this.selectedBackup = selectedBackup;
    }

    public void addListener(DeviceListListener listener) {
        if (listener == null) return;
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
        // The new listener is called synchronously on the caller's thread with the current list,
        // which is empty before the first successful refresh.
        listener.onDevicesChanged(DeviceManager.this.devices);
    }

    public void startRefreshing() {
        if (scheduler != null) {
            // shutdownNow interrupts any running pass before a new executor starts, so repeated
            // calls do not stack pollers.
            scheduler.shutdownNow();
            scheduler = null;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The zero initial delay runs the first refresh at once. The 5 seconds count from the end
        // of one run to the start of the next, so a slow request stretches the interval.
        scheduler.scheduleWithFixedDelay(new RefreshTask(), 0, 5, TimeUnit.SECONDS);
    }

    public void removeListener(DeviceListListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void stopRefreshing() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceInfoResult getDeviceInfoResult() {
        return deviceInfoResult;
    }

    public void refreshNow() {
        // Reuses the polling executor if one exists, so the extra pass queues behind any run in
        // progress. Otherwise it creates an executor that lives until stopRefreshing or
        // startRefreshing shuts it down.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduler.execute(new RefreshTask());
    }

    public List<DeviceInfo> getDevices() {
        // Returns the live field. Each refresh assigns a new list, so a caller holding an older
        // reference does not see later updates.
        return devices;
    }

    public RestoreInfo.BackupsBean getSelectedBackup() {
        return selectedBackup;
    }

    public class RefreshTask implements Runnable {
        @Override
        public void run() {

            Request healthRequest = new Request.Builder().url(ApiUrls.getDevicesUrl()).build();
            try {
                FSResponse response = FSResponse.wrap(HttpUtil.getClient().newCall(healthRequest).execute());
                // When the device-list call fails, nothing changes and listeners are not notified.
                if (response.isSuccessfully()) {
                    JSONObject jsonObject = new JSONObject(response.getBodyString()).getJSONObject("device_info_list");
                    Log.d("DeviceManager", "run: " + jsonObject.toString());
                    // built here and published once below: another thread reading it mid-refresh saw no device
                    DeviceInfo connected = null;
                    List<DeviceInfo> deviceInfos = new ArrayList<>();
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String id = iterator.next();
                        DeviceInfo deviceInfo = DeviceInfo.initWithJsonStr(jsonObject.getJSONObject(id).toString());
                        // 跳过类型大于4的设备
                        if (deviceInfo.getType() > 4) continue;
                        // Each key of device_info_list is parsed as an integer and becomes that
                        // device's id.
                        deviceInfo.setId(Integer.valueOf(id));
                        deviceInfos.add(deviceInfo);
                    }

                    //  获取当前接入的设备  和 device_info
                    Response devicesResponse = HttpUtil.execute(new Request.Builder().url(ApiUrls.getConnectedDevicesUrl()).build());
                    // If the connected-device request returns null, the list is still published
                    // with no connected device, and deviceInfoResult and selectedBackup keep their
                    // old values.
                    if (devicesResponse != null) {
                        DeviceInfoResult deviceInfoResult = DeviceInfoResult.initWithJsonStr(devicesResponse.body().string());
                        DeviceManager.this.deviceInfoResult = deviceInfoResult;
                        if (deviceInfoResult.getDeviceInfo() != null) {
                            connected = deviceInfoResult.getDeviceInfo();
                        } else {
                            // With no connected device, any chosen backup is dropped.
                            selectedBackup = null;
                        }
                    }

                    deviceInfo = connected;
                    devices = deviceInfos;


                    if (listeners != null) {
                        for (DeviceListListener listener : listeners) {
                            // Each listener gets its own post to the main looper. The runnable
                            // reads the devices field when it runs, so it delivers whatever list
                            // is current at that moment.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDevicesChanged(devices);
                                }
                            });
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // A network or JSON failure ends only this pass; the fixed-delay schedule still
                // runs the next one.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public interface DeviceListListener {
        /**
         * Called on the main thread after refreshes, and on the caller's thread from addListener.
         */
        void onDevicesChanged(List<DeviceInfo> devices);
    }
}
