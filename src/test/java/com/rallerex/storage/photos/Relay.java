package com.rallerex.storage.photos;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The home network between phone and box, as a TCP relay in front of the box: a test can stall
 * what the box sends, as a slow link does, so that a transfer is caught while it runs.
 */
final class Relay implements Closeable {
    private final ServerSocket server;
    private final int boxPort;
    /** Bytes the box may still send to the phone before the link stalls. */
    private long allowance = Long.MAX_VALUE;
    /** Only connections that carried a request with this text stall; null: all of them. */
    private String stalledRequest;
    /** What the phone has sent to the box so far (requests), as ISO-8859-1 text. */
    private final StringBuilder requests = new StringBuilder();

    Relay(int boxPort) throws IOException {
        this.boxPort = boxPort;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket phone = server.accept();
                    Socket box = new Socket(InetAddress.getLoopbackAddress(), this.boxPort);
                    StringBuilder sent = new StringBuilder();
                    pump(phone, box, sent, false);
                    pump(box, phone, sent, true);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** From now on the box's answers stall after {@code bytes} more bytes. */
    synchronized void stallAfter(long bytes) {
        stallAfter(bytes, null);
    }

    /** From now on the box's answers on connections that carried {@code request} stall after {@code bytes} more bytes. */
    synchronized void stallAfter(long bytes, String request) {
        allowance = bytes;
        stalledRequest = request;
    }

    synchronized String requests() {
        return requests.toString();
    }

    synchronized void release() {
        allowance = Long.MAX_VALUE;
        stalledRequest = null;
        notifyAll();
    }

    private synchronized int take(int wanted, StringBuilder sent) throws InterruptedException {
        if (stalledRequest != null && sent.indexOf(stalledRequest) < 0) {
            return wanted;
        }
        while (allowance <= 0) {
            wait();
        }
        int n = (int) Math.min(wanted, allowance);
        if (allowance != Long.MAX_VALUE) {
            allowance -= n;
        }
        return n;
    }

    private void pump(Socket from, Socket to, StringBuilder sent, boolean fromBox) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                while (true) {
                    int n = in.read(buf, 0, fromBox ? take(buf.length, sent) : buf.length);
                    if (n < 0) {
                        break;
                    }
                    if (!fromBox) {
                        synchronized (this) {
                            requests.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                            sent.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                        }
                    }
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // one side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        release();
        server.close();
    }
}
