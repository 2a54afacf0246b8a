/*
 * Talks to a storage box over TCP at the current Wi-Fi network's DHCP server address. Each request
 * opens a new socket, writes a packet built by PacketEncoder, and reads one reply whose 8-byte
 * header carries the body length. The setup chain starts with initHdd sending format_hdd.
 * checkHddFormatStatus then polls format_status every second, initBox sends init_box, and
 * checkBoxInitStatus polls until it reports through a ProgressCallback posted to the main thread,
 * each step calling the next on the same thread. getDeviceInfo, scanWifi and configureWifi return
 * their results directly, while query and formatAndInitialize call their listeners on the calling
 * thread. Every call blocks on the network and sleeps, so it must run off the main thread, and all
 * calls share the socket field and the retry counter.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.ProtocolDetail;
import com.rallerex.storage.bean.ResultsBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于与设备进行socket通讯
 */
public class DeviceSocketClient {
    /**
     * Connection of the latest request. Every method except request replaces it with a new Socket
     * before connecting, so after nested calls, such as initHdd leading into initBox, it holds the
     * innermost connection.
     */
    private Socket socket;
    /**
     * Target host and port, built in the constructor and rebuilt by setHostAddress. Every connect
     * reads it.
     */
    private SocketAddress address;
    /**
     * Created eagerly when the class loads, so the constructor's Wi-Fi and preference lookups run
     * at that moment.
     */
    private static DeviceSocketClient instance = new DeviceSocketClient();
    private String tag = "appdev :SocketUtils:";
    /**
     * Retries checkBoxInitStatus has made after unexpected replies. Only initHdd resets it to 0,
     * so a chain entered through initBox or checkBoxInitStatus directly reuses whatever count is
     * left.
     */
    private int retryCount = 0;

    /**
     * ProgressCallback results are posted through this handler to the main thread, while the
     * socket work stays on the caller's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String hostAddress = "";

    private DeviceSocketClient() {
        // The box is reached at the DHCP server address of the current Wi-Fi network, on port
        // 50000 (or the setting). This runs when the class loads, so RalleRexApplication.appContext must already be
        // set before the class is first touched.
        WifiManager wifiService = (WifiManager) RalleRexApplication.appContext.getSystemService(Context.WIFI_SERVICE);
        hostAddress = StringUtil.intToIpAddress(wifiService.getDhcpInfo().serverAddress);
        // This first Socket is never connected, because each request creates and connects its own.
        socket = new Socket();
        address = new InetSocketAddress(hostAddress, socketPort());
    }

    /**
     * 50000, unless the "box_socket_port" setting in the rallerex_dev preferences says otherwise.
     */
    private static int socketPort() {
        // A non-numeric setting makes parseInt throw NumberFormatException; in the constructor
        // that fails the class's initialisation.
        return Integer.parseInt(RalleRexApplication.appContext.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE).getString("box_socket_port", "50000"));
    }

    private int readLength(InputStream inputStream) throws IOException {

        // Reads the whole 8-byte header with readFully and keeps only bytes 4 to 7 as a
        // little-endian length, ignoring bytes 0 to 3. For example, last bytes 0x2C, 0x01, 0, 0
        // give 300. A stream that ends early throws EOFException.
        byte[] packageLength = new byte[8];
        new DataInputStream(inputStream).readFully(packageLength);
        byte[] bytes = {packageLength[4], packageLength[5], packageLength[6], packageLength[7],};
        return StringUtil.bytesToLittleEndianInt(bytes);
    }

    /**
     * Returns the eagerly built instance. If this is the first use of the class, the constructor's
     * Wi-Fi lookup runs first.
     */
    public static synchronized DeviceSocketClient getInstance() {
        return instance;
    }

    /**
     * Result of scanWifi and configureWifi, whose fields the outer class writes directly.
     * errorCode -1 with a null response means no reply was obtained.
     */
    public class SocketResponse {
        private int errorCode = -1;
        private String response;

        public String getResponse() {
            return response;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }


    @NonNull
    private String readBody(InputStream inputStream) throws IOException {

        // Reads the header length, then the body in chunks of up to 1024 bytes, decoded with the
        // platform default charset. A length below 0 or above 512000 returns "" without reading. A
        // length of 0 also gives "" because the loop never runs, and callers' JSONObject parsing
        // of "" then throws into their catch blocks.
        int length = readLength(inputStream);
        int bodyLength = 0;
        if (length < 0 || length > 512000) return "";  //长度非法或大于500KB返回空字符串
        byte[] buff = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        // Stops when the summed read counts equal the length exactly; for example, 1024 + 1024 +
        // 452 ends a 2500-byte body.
        while (bodyLength != length) {
            len = inputStream.read(buff);
            bodyLength += len;
            baos.write(buff, 0, len);

        }
        Log.d(tag, "读进buffer字节数: " + bodyLength);
        return new String(baos.toByteArray());
    }


    /**
     * 每隔1秒查询一次HDD格式化状态，直到Finish
     * Finish后开始初始化box
     */
    private void checkHddFormatStatus(ProgressCallback callback) {
        Log.d(tag, "------------startCheckHDDInitStatus: 开始检查HDD格式化状态---------------");
        boolean running;
        // Each pass opens, uses and closes its own socket. Only a "Running" reply repeats the
        // loop, after a one-second sleep. "Finish" calls initBox on this same thread, so the whole
        // box setup runs inside this call. Any other error_msg, or an exception, posts onError and
        // ends the loop.
        do {
        // Reset at the start of each pass so that an exception or an unexpected reply ends the
        // loop.
        running = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();


            byte[] data = PacketEncoder.buildMethodPacket("format_status");
            outputStream.write(data);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            String body = readBody(inputStream);
            JSONObject jsonObject = new JSONObject(body);
            String error_msg = jsonObject.getString("error_msg");
            LogUtil.debug(body);
            Log.d(tag, "检查HDD格式化返回:" + error_msg);
            switch (error_msg) {
                //1 检查HDD格式化状态,需要执行初始化
                case "Finish":
                    Log.d(tag, "getMsgFromSocketHDDFormattingStutas: 初始化hdd成功");
                    //初始化box
                    initBox(callback);
                    break;
                case "Running":
                    SystemClock.sleep(1000);
                    Log.d(tag, "一秒后, 继续检查HDD格式化状态");
                    running = true;
                    break;
                default:
                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onError("检查hdd格式化进度失败：" + error_msg);
                        }
                    });

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onError("检查磁盘状态异常");
                }
            });
        } finally {
            // By the time this runs after initBox, the socket field holds the last nested
            // request's socket, and that is the one socket.close() acts on.
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);
            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        } while (running);
    }

    /**
     * 2 检查盒子初始化状态
     */
    public void checkBoxInitStatus(ProgressCallback callback) {
        // Sends the same format_status query as checkHddFormatStatus but handles replies
        // differently. "Finish" waits ten seconds, then posts onFinished(true, true). "Running"
        // sleeps ten seconds and calls itself. Any other reply is retried after one second until
        // retryCount passes 2. The repeats are recursive, so each pending check keeps its
        // connection open and adds a stack frame until the chain ends.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Log.d(tag, "------------startCheckBoxInitStatus: 开始检查box格式化状态---------------");
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            byte[] data = PacketEncoder.buildMethodPacket("format_status");
            outputStream.write(data);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            String body = readBody(inputStream);
            JSONObject jsonObject = new JSONObject(body);
            String errorMsg = jsonObject.getString("error_msg");
            LogUtil.debug(body);
            switch (errorMsg) {
                case "Finish":
                    Log.d(tag, "getMsgFromSocketHDDFormattingStutas: 初始化box成功");
                    SystemClock.sleep(10000);
                    // Unlike the error paths, this calls the callback without a null check, so a
                    // caller reaching Finish must pass a non-null callback.
                    mainHandler.post(() -> callback.onFinished(true, true));
                    break;
                case "Running":
                    Log.d(tag, "run: error_msg:Running,继续检查");
                    SystemClock.sleep(10000);
                    checkBoxInitStatus(callback);
                    break;
                default:
                    // With retryCount at 0, the first three unexpected replies raise it to 1, 2
                    // and 3 and retry. The fourth finds 3 > 2 and posts onError, so each reset
                    // allows at most three retries.
                    if (retryCount > 2) {
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onError("检查盒子初始化进度失败：" + errorMsg);
                            }
                        });
                    } else {
                        retryCount++;
                        LogUtil.debug("检查box初始化进度失败：" + errorMsg + "进行第" + retryCount + "次重试");
                        SystemClock.sleep(1000);
                        checkBoxInitStatus(callback);
                    }
                    break;
            }
        } catch (Exception e) {
            // An exception at this stage is logged and reported through onError.
            ThrowableExtension.printStackTrace(e);
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onError("检查盒子初始化状态异常");
                }
            });
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);

            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 格式化硬盘
     */
    public void initHdd(ProgressCallback callback) {
        // Starts the full setup chain. On error_code 0, checkHddFormatStatus takes over and the
        // outcome reaches the callback through initBox and checkBoxInitStatus. A non-zero code,
        // for example 5, posts onError with that code appended and stops.
        LogUtil.debug(hostAddress);
        Log.d(tag, "------------startInitHDD: 开始格式化hdd---------------");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Gives the later checkBoxInitStatus retries a fresh budget for this chain.
        retryCount = 0;
        new SocketResponse();
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            byte[] data = PacketEncoder.buildMethodPacket("format_hdd");
            outputStream.write(data);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            String body = readBody(inputStream);
            JSONObject jsonObject = new JSONObject(body);
            // getInt throws when error_code is missing, and the catch reports the exception's
            // message.
            int error_code = jsonObject.getInt("error_code");
            if (error_code != 0) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError("获取信息失败，返回错误码" + error_code);
                    }
                });
            } else {
                Log.d(tag, "run: hdd已经开始格式化");
                checkHddFormatStatus(callback);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onError("格式化操作异常：" + e.getMessage());
                }
            });
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);

            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Box state filled only by getDeviceInfo. A reply with a non-zero error_code leaves every
     * field at its default of false or null.
     */
    public class DeviceInfo2 {


        private boolean hddFormatted;   //0代表未格式化1代表已格式化
        private boolean boxInitialized; //0代表未初始化1代表已初始化
        private String hddSerial;
        /**
         * Set to "" when the reply's info object has no dev_serial.
         */
        private String devSerial;
        private boolean deviceBound;

        public boolean isHddFormatted() {
            return hddFormatted;
        }

        public boolean isBoxInitialized() {
            return boxInitialized;
        }

        public String getHddSerial() {
            return hddSerial;
        }

        public String getDevSerial() {
            return devSerial;
        }

        /** The box is bound to an account (device_bound 1). */
        public boolean isDeviceBound() {
            return deviceBound;
        }
    }

    /**
     * After setHostAddress this returns the override, not the DHCP address.
     */
    public String getHost() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
        // This overrides the DHCP-derived host for all later requests. The port stays the same.
        address = new InetSocketAddress(hostAddress, socketPort());
    }

    /**
     * 从box获取设备信息
     */
    public DeviceInfo2 getDeviceInfo() {
        // Returns null when connecting fails, the length is out of range, or an exception occurs
        // before the object is created. Unlike the setup requests, it allows only five seconds to
        // connect and reads the body with readFully instead of readBody.
        LogUtil.debug(hostAddress);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Log.d(tag, "--------------开始发送消息获取device info---------");
        DeviceInfo2 deviceInfo2 = null;
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 5000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            if (!socket.isConnected() || socket.isOutputShutdown()) { //发送失败就不进行读取了
                return null;
            }
            byte[] data = PacketEncoder.buildMethodPacket("device_info");
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            int bodyLength = readLength(inputStream);
            // Same bounds as readBody, but an out-of-range length here yields null instead of an
            // empty string.
            if (bodyLength < 0 || bodyLength > 512000) {
                return null;
            }
            byte[] body = new byte[bodyLength];
            // Blocks until all bodyLength bytes arrive, or throws at end of stream; a short reply
            // therefore lands in the catch and returns null.
            new DataInputStream(inputStream).readFully(body);
            JSONObject jsonObject = new JSONObject(new String(body));
            int errorCode = jsonObject.getInt("error_code");
            deviceInfo2 = new DeviceInfo2();
            if (errorCode == 0) {
                // Missing hdd_serial, hdd_formatted, device_bound or box_initial throws before any
                // field is set. The result is then a DeviceInfo2 with all defaults, because the
                // object already exists.
                JSONObject info = jsonObject.getJSONObject("info");
                String hddSerial = info.getString("hdd_serial");
                int hddFormatted = info.getInt("hdd_formatted");
                int deviceBound = info.getInt("device_bound");
                int boxInitial = info.getInt("box_initial");
                String devSerial = "";
                if (info.has("dev_serial")) {
                    devSerial = info.getString("dev_serial");
                }
                LogUtil.debug("hdd_formatted:" + hddFormatted);
                LogUtil.debug("box_initial:" + boxInitial);
                LogUtil.debug("hdd_serial" + hddSerial);
                LogUtil.debug("device_bound" + deviceBound);
                // Each flag is true only for 1; 0, 2 or any other number reads as false.
                deviceInfo2.boxInitialized = boxInitial == 1;
                deviceInfo2.hddFormatted = hddFormatted == 1;
                deviceInfo2.hddSerial = hddSerial;
                deviceInfo2.devSerial = devSerial;
                deviceInfo2.deviceBound = deviceBound == 1;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);
        }
        return deviceInfo2;

    }

    /**
     * 初始化BOX
     */
    public void initBox(ProgressCallback callback) {
        // Sends init_box and, on error_code 0, hands off to checkBoxInitStatus on this thread, so
        // it returns only after the box check ends. Called by checkHddFormatStatus after "Finish",
        // it can also be called directly, keeping retryCount at its last value.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Log.d(tag, "------------startInitBox: 开始初始化box---------------");
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            byte[] data = PacketEncoder.buildMethodPacket("init_box");
            outputStream.write(data);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            String body = readBody(inputStream);
            JSONObject jsonObject = new JSONObject(body);
            LogUtil.debug(body);
            int errorCode = jsonObject.getInt("error_code");
            if (errorCode != 0) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError("获取信息失败，返回错误码" + errorCode);
                    }
                });
            } else {
                Log.d(tag, "run: box已经开始格式化");
                checkBoxInitStatus(callback);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onError("开始初始化盒子异常:" + e.getMessage());
                }
            });
        } finally {
            // Only the streams are closed here, not the socket field.
            IoUtil.closeQuietly(outputStream);
            IoUtil.closeQuietly(inputStream);

        }
    }

    /**
     * 让盒子扫描WiFi，返回盒子的扫描结果
     */
    public SocketResponse scanWifi() {
        LogUtil.debug(hostAddress);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Starts at errorCode -1 with a null response. Only a completed read sets errorCode 0 and
        // stores the raw body, which is not parsed. An out-of-range length still counts as success
        // and returns an empty response.
        SocketResponse socketResponse = new SocketResponse();
        Log.d(tag, "--------------开始发送消息获取WiFi列表---------");
        try {
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            if (!socket.isConnected() || socket.isOutputShutdown()) { //发送失败就不进行读取了
                return socketResponse;
            }
            byte[] data = PacketEncoder.buildMethodPacket("scan_wifi");
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            Log.d(tag, "发送完成");
            Log.d(tag, " 等待返回盒子信息");
            String body = readBody(inputStream);
            Log.d(tag, "成功获取信息:" + body);
            socketResponse.response = body;
            socketResponse.errorCode = 0;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);

            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return socketResponse;

    }

    /**
     * 发送消息配置box连接wifi信号
     */
    public SocketResponse configureWifi(ResultsBean resultsBean, ProtocolDetail protocolDetail, String password) {
        LogUtil.debug("开始桥接模式");
        // Builds a conf_wifi request in station mode. It carries the ssid, key ("" for a null
        // password), the first authentication type as encryption, and proto dhcp when
        // protocolDetail is null, or static with the four address values otherwise. The result
        // carries the box's error_code and raw body, and stays -1 with a null response if anything
        // fails before sending.
        SocketResponse socketResponse = new SocketResponse();
        JSONObject jsonObject = new JSONObject();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            jsonObject.put("method", "conf_wifi");
            JSONObject param = new JSONObject();
            param.put("mode", "sta");
            param.put("ssid", resultsBean.getSsid());
            param.put("key", password == null ? "" : password);
            List<String> encryptionList = resultsBean.getEncryption().getAuthentication();
            // A null list sends ""; an empty list throws at get(0), and the catch returns the -1
            // result.
            param.put("encryption", encryptionList == null ? "" : encryptionList.get(0));
            //判断dhcp
            if (protocolDetail == null) {
                param.put("proto", "dhcp");
            } else {
                param.put("proto", "static");
                param.put("ip_address", protocolDetail.getIpAddress())
                        .put("netmask", protocolDetail.getNetMask())
                        .put("gateway", protocolDetail.getGateway())
                        .put("dns", protocolDetail.getDns());
            }
            jsonObject.put("param", param);
            LogUtil.debug(jsonObject.toString());
            socket = new Socket();
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            if (socket.isConnected() && !socket.isOutputShutdown()) { //发送失败就不进行读取了
                byte[] data = PacketEncoder.buildJsonPacket(jsonObject);
                outputStream.write(data);
                outputStream.flush();
                LogUtil.debug(new String(data));
                // The one-second pause happens after sending; the reply is still awaited up to the
                // 20-second read timeout.
                Thread.sleep(1000);
                // From here on, a failed read or parse leaves errorCode 0 with a null response,
                // because the catch does not change it.
                socketResponse.errorCode = 0;
                String body = readBody(inputStream);
                JSONObject jsonObject1 = new JSONObject(body);
                // A missing error_code or error_msg throws here, before the reply is stored.
                int errorCode = jsonObject1.getInt("error_code");
                String errorMsg = jsonObject1.getString("error_msg");
                socketResponse.response = body;
                socketResponse.errorCode = errorCode;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);

            try {
                socket.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return socketResponse;
    }


    /**
     * Asks the box for its disks and partitions ("disk_info"); the reply body (disk_info and
     * partition_info lists) goes to the listener on the calling thread.
     */
    public void query(StatusListener listener) {
        try {
            // The body reaches onReceived unparsed, even if empty. Connect, send or read failures,
            // and exceptions thrown by onReceived itself, go to onFailed.
            listener.onReceived(request(new JSONObject().put("method", "disk_info")));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            listener.onFailed("查询硬盘信息异常：" + e.getMessage());
        }
    }

    /**
     * Formats the given disks (purpose 3: whole disks, 11: one partition) with the file system,
     * then polls format_status until "Finish". Reports on the calling thread.
     */
    public void formatAndInitialize(int purpose, String fstype, List<String> disks, boolean ignoreWarnings,
                                    HddFormatListener listener) {
        try {
            // isHdd for the listener is purpose == 3, so purpose 3 reports true and 11 reports
            // false.
            JSONObject param = new JSONObject().put("purpose", purpose).put("fstype", fstype)
                    .put("disks", new JSONArray(disks)).put("ignore_warning", ignoreWarnings);
            JSONObject reply = new JSONObject(request(new JSONObject().put("method", "format_hdd").put("param", param)));
            if (reply.getInt("error_code") != 0) {
                // A refused start reports the box's error_msg, or "" when absent, and skips
                // polling.
                listener.onHddFormatFailure(reply.optString("error_msg"), purpose == 3);
                return;
            }
            String status;
            // Each status query uses a new connection through request, one second apart. There is
            // no upper bound, so the loop runs as long as the box keeps answering "Running" within
            // the timeouts.
            while ((status = new JSONObject(request(new JSONObject().put("method", "format_status"))).getString("error_msg")).equals("Running")) {
                SystemClock.sleep(1000);
            }
            // Any status other than "Finish" is passed to onHddFormatFailure; success always
            // reports true.
            if (status.equals("Finish")) {
                listener.onHddFormatSuccess(true);
            } else {
                listener.onHddFormatFailure(status, purpose == 3);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            listener.onHddFormatFailure("格式化操作异常：" + e.getMessage(), purpose == 3);
        }
    }

    /**
     * One JSON request on a new connection of its own (the other requests share the socket field,
     * and each closes what it holds when it ends); the reply body.
     */
    private String request(JSONObject json) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // A local Socket shadowing the field, so requests made here never replace the connection
        // other methods keep in it.
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(20000);
            socket.connect(address, 20000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            outputStream.write(PacketEncoder.buildJsonPacket(json));
            outputStream.flush();
            // Exceptions from connecting, writing or reading propagate after the finally closes
            // everything. Nothing is retried here.
            return readBody(inputStream);
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(outputStream);
            // socket.close() can throw IOException here, and it propagates to the caller as well.
            socket.close();
        }
    }

    /**
     * formatAndInitialize calls this on its own thread; onHddFormatSuccess always receives true,
     * and isHdd tells whether purpose was 3.
     */
    public interface HddFormatListener {
        void onHddFormatSuccess(boolean success);

        void onHddFormatFailure(String errMsg, boolean isHdd);
    }

    public interface BoxInitListener {
        void onBoxInitialSuccess(boolean success);

        void onBoxInitialFailure(String errMsg);
    }

    /**
     * Used by the initHdd chain and always posted to the main thread. onFinished is only ever
     * called with (true, true), and every failure goes to onError.
     */
    public interface ProgressCallback {
        void onFinished(boolean hddFormatSucceeded, boolean boxInitSucceeded);

        void onError(String message);
    }

    /**
     * Used by query; both methods run on the thread that called query.
     */
    public interface StatusListener {
        void onReceived(String message);

        void onFailed(String message);
    }
}
