package com.rallerex.storage.util.upnp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches the LAN for boxes: sends one search datagram from each local IPv4 address and collects
 * the replies (one JSON text each) until the 5 s receive timeout. A search sent to a single host
 * (not the broadcast address) ends at that host's reply.
 */
public class SsdpHelper {
	private static String TAG = "SsdpHelper";
	private boolean collectAll;

	/**
	 * collectAll: wait for every reply until the timeout; otherwise stop at the first one.
	 */
	public SsdpHelper(boolean collectAll) {
		this.collectAll = collectAll;
	}

	/**
	 * Every box answers "bakpal".
	 */
	public List<String> findAll() {
		return search("bakpal");
	}

	/**
	 * Only the box whose serial is the text answers.
	 */
	public List<String> findByIp(String text) {
		return search(text);
	}

	/**
	 * Searches with the text SearchMessageHolder holds.
	 */
	public List<String> getResults() {
		return search(null);
	}

	private List<String> search(String message) {
		List<String> results = new ArrayList<String>();
		List<UpnpSocket> sockets = new ArrayList<UpnpSocket>();
		try {
			List<InetAddress> addresses = localAddresses();
			boolean waitForAll = collectAll && !(addresses.size() == 1 && addresses.get(0) == null);
			for (InetAddress address : addresses) {
				UpnpSocket socket = null;
				try {
					socket = new UpnpSocket(address);
					if (message == null) {
						socket.sendMulticastMessage();
					} else {
						socket.sendSearchMessage(message);
					}
					sockets.add(socket);
				} catch (IOException e) {
					Log.e(TAG, "search from " + address + ": " + e);
					if (socket != null) {
						socket.close();
					}
				}
			}
			for (UpnpSocket socket : sockets) {
				try {
					while (waitForAll || results.isEmpty()) {
						DatagramPacket packet = socket.receive();
						results.add(new String(packet.getData(), 0, packet.getLength()));
					}
				} catch (IOException e) {
					// the receive timeout ends the wait
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "no network interfaces: " + e);
		} finally {
			for (UpnpSocket socket : sockets) {
				socket.close();
			}
		}
		return results;
	}

	/**
	 * For the broadcast target, every IPv4 address of an interface that is up; for a single host
	 * (e.g. a stand-in box on this machine) one socket on any address, so the route picks it.
	 */
	private static List<InetAddress> localAddresses() throws SocketException {
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		if (!"255.255.255.255".equals(UpnpSocket.searchTarget().getAddress().getHostAddress())) {
			addresses.add(null);
			return addresses;
		}
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (ni.isUp() && !ni.isLoopback()) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						addresses.add(address);
					}
				}
			}
		}
		return addresses;
	}
}
