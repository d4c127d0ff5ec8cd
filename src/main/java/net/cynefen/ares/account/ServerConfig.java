/*
 * Holds the server endpoints for mail and related services, with IMAP and SMTP as Item values and
 * the other services as URL strings. A shared instance is created lazily, and getCleanData
 * replaces it with an empty one. Values come from a MailServerConfig, from a ServerMapRes, or from
 * JSON through Gson, and every URL getter passes its field through urlVerify.
 */
package net.cynefen.ares.account;

import com.google.gson.Gson;

import net.cynefen.ares.framework.config.Item;
import net.cynefen.ares.framework.config.MailServerConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * 保存服务器的相关配置信息
 */
public class ServerConfig {
	protected static ServerConfig instance;

	public static ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	public static ServerConfig getCleanData() {
		instance = new ServerConfig();

		return instance;
	}

	private Item imap;
	private Item smtp;
	private String carddav;
	private String webdav;
	private String caldav;
	private String diskApi;
	private String pushApi;
	private String mfaApi;
	private String vmailapi;

	public ServerConfig() {

	}

	/**
	 * Copies only the non-null parts; the single server URL fills both carddav and webdav, and the
	 * other services stay null.
	 */
	public ServerConfig(MailServerConfig config) {
		if (config.imap != null) {
			this.imap = config.imap;
		}
		if (config.smtp != null) {
			this.smtp = config.smtp;
		}
		if (config.serverUrl != null) {
			this.carddav = config.serverUrl;
			this.webdav = config.serverUrl;
		}
	}

	public void SetServerConfig(MailServerConfig config) {
		if (config.imap != null) {
			this.imap = config.imap;
		}
		if (config.smtp != null) {
			this.smtp = config.smtp;
		}
		if (config.serverUrl != null) {
			this.carddav = config.serverUrl;
			this.webdav = config.serverUrl;
		}
	}

	/**
	 * SSL entries win over plain ones for IMAP and SMTP, and the old value stays when the map has
	 * neither. The URL fields, by contrast, are overwritten even with null.
	 */
	public void SetServerConfig(ServerMapRes serverMapRes) {
		if (serverMapRes.imapSSL() != null) {
			this.imap = serverMapRes.imapSSL();
		} else if (serverMapRes.imap() != null) {
			this.imap = serverMapRes.imap();
		}

		if (serverMapRes.smtpSSL() != null) {
			this.smtp = serverMapRes.smtpSSL();
		} else if (serverMapRes.smtp() != null) {
			this.smtp = serverMapRes.smtp();
		}

		this.carddav = serverMapRes.carddav();

		this.webdav = serverMapRes.webdav();

		this.caldav = serverMapRes.caldav();

		this.diskApi = serverMapRes.diskApi();
		this.pushApi = serverMapRes.pushapi();
		this.mfaApi = serverMapRes.mfaapi();
	}

	public Item getImap() {
		return imap;
	}

	public void setImap(Item imap) {
		this.imap = imap;
	}

	public Item getSmtp() {
		return smtp;
	}

	public void setSmtp(Item smtp) {
		this.smtp = smtp;
	}

	public String getCarddav() {
		return urlVerify(carddav);
	}

	public void setCarddav(String carddav) {
		this.carddav = carddav;
	}

	public String getWebdav() {
		return urlVerify(webdav);
	}

	public void setWebdav(String webdav) {
		this.webdav = webdav;
	}

	public String getCaldav() {
		return urlVerify(caldav);
	}

	public void setCaldav(String caldav) {
		this.caldav = caldav;
	}

	public String getDiskApi() {
		return this.urlVerify(diskApi);
	}

	public void setDiskApi(String diskApi) {
		this.diskApi = diskApi;
	}

	public String getPushApi() {
		return urlVerify(pushApi);
	}

	public void setPushApi(String pushApi) {
		this.pushApi = pushApi;
	}

	public String getMfaApi() {
		return urlVerify(mfaApi);
	}

	public void setMfaApi(String mfaApi) {
		this.mfaApi = mfaApi;
	}

	/**
	 * There is no setter, so this field gets a value only when Gson parses JSON that contains it.
	 */
	public String getVmailapi() {
		return urlVerify(vmailapi);
	}

	private String urlVerify(String url) {
		if (StringUtils.isNotBlank(url)) {
			if (url.startsWith("http")) {
				return url;
			} else {
				return "https://" + url;
			}
		}
		return null;
	}

	/**
	 * Serializes the raw fields, not their urlVerify forms, in the JSON shape that
	 * convertJsonToEntity reads back.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static ServerConfig convertJsonToEntity(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ServerConfig.class);
	}

}
