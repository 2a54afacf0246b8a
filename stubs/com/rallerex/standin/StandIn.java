package com.rallerex.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the two hosts the app talks to, which do not exist here: the login server
 * (FlatBuffers over HTTP, see LoginHost) and the storage box (UDP discovery, HTTP API and TCP
 * socket, see Box). Every answer is computed from the request and the state kept here in memory:
 * accounts, SMS codes, sessions and which account each box is bound to. The one box has a serial, a
 * disk state and its files in the folder given at start.
 *
 * Alone: StandIn folder [ready|formatted|blank|none] [host] [advertised-ip]; tests: start(folder).
 */
public class StandIn {

    static final String IV = "1234432188888888";
    private static final SecureRandom RANDOM = new SecureRandom();

    final String host;
    final String advertisedIp;
    final File folder;
    final LoginHost loginHost = new LoginHost(this);
    final Box box;
    /** Box serial -> the key the box and the login server share (a factory secret). */
    final Map<String, String> boxKeys = new HashMap<>();
    /** Box serial -> phone of the account it is bound to, as the login server records it. */
    final Map<String, String> boxOwners = new HashMap<>();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private HttpServer loginServer;
    private HttpServer boxServer;

    private StandIn(File folder, String disk, String host, String advertisedIp) {
        this.folder = folder;
        this.host = host;
        this.advertisedIp = advertisedIp;
        box = new Box(this, "RX00000001", disk);
        boxKeys.put(box.serial, randomText(16));
        loginHost.addAccount("13000000001", "PASSWORD_PLACEHOLDER");
        loginHost.addAccount("13000000002", "PASSWORD_PLACEHOLDER");
    }

    /** Loopback, ephemeral ports, a box whose disk is formatted and initialised. */
    public static StandIn start(File folder) throws IOException {
        return start(folder, "ready");
    }

    /** disk: "ready", "formatted" (not initialised), "blank" (neither) or "none" (no disk). */
    public static StandIn start(File folder, String disk) throws IOException {
        StandIn s = new StandIn(folder, disk, "127.0.0.1", "127.0.0.1");
        s.listen(0, 0, 0, 0);
        return s;
    }

    private void listen(int loginPort, int httpPort, int socketPort, int discoveryPort) throws IOException {
        loginServer = HttpServer.create(new InetSocketAddress(host, loginPort), 0);
        loginServer.createContext("/", loginHost);
        // the public map API is not rebuilt: BoxPhotos names the place by its coordinates
        loginServer.createContext("/v3/geocode/regeo", box.photos::geocode);
        loginServer.setExecutor(executor);
        loginServer.start();
        boxServer = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        boxServer.createContext("/", box);
        boxServer.setExecutor(executor);
        boxServer.start();
        box.listen(socketPort, discoveryPort, executor);
    }

    public void stop() {
        loginServer.stop(0);
        boxServer.stop(0);
        box.close();
        executor.shutdownNow();
    }

    public String loginUrl() {
        return "http://" + host + ":" + loginServer.getAddress().getPort();
    }

    public String boxUrl() {
        return "http://" + advertisedIp + ":" + boxHttpPort();
    }

    public int boxHttpPort() {
        return boxServer.getAddress().getPort();
    }

    public int socketPort() {
        return box.socketPort();
    }

    public int discoveryPort() {
        return box.discoveryPort();
    }

    public String serial() {
        return box.serial;
    }

    /** The last SMS code sent to this phone, or null. */
    public String smsCode(String phone) {
        return loginHost.lastCode(phone);
    }

    /** Prints where a user reads the SMS codes and everything else the stand-in tells. */
    static void say(String text) {
        System.out.println("[stand-in] " + text);
    }

    static String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static int randomNumber(int bound) {
        return RANDOM.nextInt(bound);
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The app's session crypto: AES/CBC (PKCS#7 padding), key = the text's bytes, fixed IV, Base64. */
    static String encrypt(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text was not encrypted with this key. */
    static String decrypt(String key, String base64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key)
                    .doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: StandIn <box-folder> [ready|formatted|blank|none] [host] [advertised-ip]");
            System.exit(2);
        }
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        StandIn s = new StandIn(new File(args[0]), args.length > 1 ? args[1] : "ready", host,
                args.length > 3 ? args[3] : host);
        s.listen(8090, 8081, 50000, 8888);
        say("login server " + s.loginUrl() + "   (setting login_host; also the map API: setting map_host)");
        say("box " + s.serial() + ": discovery udp " + host + ":" + s.discoveryPort()
                + " (setting discovery_target), http " + s.boxUrl() + ", socket port " + s.socketPort());
        say("accounts 13000000001 and 13000000002, password PASSWORD_PLACEHOLDER; SMS codes print here");
        say("Wi-Fi the box sees: HomeWiFi (key 12345678), Guest (open)");
        Thread.currentThread().join();
    }
}
