/*
 * Holds one mail server entry (mail type, server URL, app key and IMAP/SMTP endpoints), filled
 * either by fastjson field mapping or by hand in fromJson.
 */
package net.cynefen.ares.framework.config;

import com.alibaba.fastjson.JSONObject;

public class MailServerConfig {

	public static class Imap {
		public String host;
		public int port;
		public int ssl;
	}

	public static class Smtp {
		public String host;
		public int port;
		public int ssl;
	}

	public String mailType;

	public Item imap;
	public Item smtp;
	public String serverUrl;
	public String appKey;
	/**
	 * Both Item objects are created first so their host, port and ssl fields can be assigned.
	 * getIntValue yields 0 for an absent port or ssl, and getString yields null for an absent
	 * string. The "imap" and "smtp" objects must be present in json.
	 */
	public static MailServerConfig fromJson(JSONObject json) {
		MailServerConfig config = new MailServerConfig();
		config.imap = new Item();
		config.smtp = new Item();
		config.mailType = json.getString("mailType");
		config.serverUrl = json.getString("serverUrl");
		config.appKey = json.getString("appKey");
		JSONObject imap = json.getJSONObject("imap");
		config.imap.host = imap.getString("host");
		config.imap.port = imap.getIntValue("port");
		config.imap.ssl = imap.getIntValue("ssl");
		JSONObject smtp = json.getJSONObject("smtp");
		config.smtp.host = smtp.getString("host");
		config.smtp.port = smtp.getIntValue("port");
		config.smtp.ssl = smtp.getIntValue("ssl");
		return config;
	}
}
