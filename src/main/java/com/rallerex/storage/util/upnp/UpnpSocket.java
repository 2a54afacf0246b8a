/*
 * Wraps one UDP socket bound to an ephemeral local port. Each send method writes a single datagram
 * to the target address fixed at construction, and receive then waits for one reply. Callers send
 * a search, call receive (possibly repeatedly), and call close when finished; sends and receives
 * fail once the socket is closed.
 */
package com.rallerex.storage.util.upnp;

import android.content.Context;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

public class UpnpSocket {
	private static String TAG = "com.rallerex.storage.util.a.c";
	private MulticastSocket socket;
	private SocketAddress broadcastAddress;

	/**
	 * Binds to an ephemeral port (0) on the given interface (null: any), and every send goes to the
	 * search target: the limited broadcast address on port 8888 unless set otherwise.
	 */
	UpnpSocket(InetAddress interfaceAddress) throws IOException {
		Log.e(TAG, "UPnPSocket");
		// The preference is read only here, so changing it later affects only sockets created
		// afterwards.
		broadcastAddress = searchTarget();
		socket = new MulticastSocket(new InetSocketAddress(interfaceAddress, 0));
		// With this timeout a receive that gets nothing within five seconds throws
		// SocketTimeoutException instead of blocking forever.
		socket.setSoTimeout(5000);
	}

	/**
	 * The "discovery_target" setting (host:port) in the rallerex_dev preferences, e.g. a stand-in
	 * box on this machine.
	 */
	static InetSocketAddress searchTarget() {
		String target = RalleRexApplication.appContext.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE)
				.getString("discovery_target", "255.255.255.255:8888");
		int colon = target.lastIndexOf(':');
		return new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
	}

	public void sendMulticastMessage() throws IOException {
		// The datagram carries whatever was last stored in SearchMessageHolder, or the text "null"
		// if nothing was stored.
		String message = SearchMessageHolder.getMessage();
		Log.e(TAG, "sendMulticastMsg: " + message);
		DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), broadcastAddress);
		socket.send(packet);
	}

	public void sendSearchMessage(String message) throws IOException {
		Log.e(TAG, "sendCommonSearchMsg: " + message);
		DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), broadcastAddress);
		socket.send(packet);
	}

	public void sendBakpal() throws IOException {
		Log.e(TAG, "sendCommonSearchMsg: " + "bakpal");
		DatagramPacket packet = new DatagramPacket("bakpal".getBytes(), "bakpal".length(), broadcastAddress);
		socket.send(packet);
	}

	public DatagramPacket receive() throws IOException {

		// A new 2048-byte buffer is used per call; a longer datagram is cut to 2048 bytes.
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return packet;

	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
