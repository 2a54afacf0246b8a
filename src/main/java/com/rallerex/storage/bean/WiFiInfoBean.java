/*
 * Holds one wireless scan result as seven strings and builds a list of them from a JSON reply.
 * getWiFiInfoList walks the "data" array, reads six required keys and the optional "encryption"
 * key from each entry, and passes them to the seven-argument constructor. The getters and setters
 * then expose each field unchanged.
 */
package com.rallerex.storage.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiInfoBean {

	private String ssid = "";
	private String bssid = "";
	private String channel = "";
	private String signal = "";
	private String quality = "";
	private String quality_max = "";
	private String encryption = "";

	public WiFiInfoBean(String ssid, String bssid, String channel, String signal, String quality, String quality_max, String encryption) {
		super();
		this.ssid = ssid;
		this.bssid = bssid;
		this.channel = channel;
		this.signal = signal;
		this.quality = quality;
		this.quality_max = quality_max;
		this.encryption = encryption;
	}

	/**
	 * Returns an empty list when "data" is an empty array. It returns null, not a partial list, if
	 * the text is not valid JSON, "data" is missing, or any entry lacks one of the six required
	 * keys, so callers must check for null.
	 */
	public static List<WiFiInfoBean> getWiFiInfoList(String json) {
		List<WiFiInfoBean> list = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("data");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject job = jsonArray.getJSONObject(i);
				String ssid = job.getString("ssid");
				String bssid = job.getString("bssid");
				String channel = job.getString("channel");
				String signal = job.getString("signal");
				String quality = job.getString("quality");
				String quality_max = job.getString("quality_max");
				// "encryption" is the only optional key. When it is absent the bean stores "", so
				// an open entry and one with a missing key look the same.
				String encryption = job.has("encryption") ? job.getString("encryption") : "";
				list.add(new WiFiInfoBean(ssid, bssid, channel, signal, quality, quality_max, encryption));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getQuality_max() {
		return quality_max;
	}

	public void setQuality_max(String quality_max) {
		this.quality_max = quality_max;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}
}
