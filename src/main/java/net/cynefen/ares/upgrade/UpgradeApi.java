/*
 * Asks an update server whether a newer app build exists and turns the answer into an UpgradeInfo.
 * fetchUpgradeInfo sends the "cnooc" channel to a form POST against HOST_CNOOC and every other
 * channel to a GET whose URL getUpgradeUrl builds. When that GET or its parsing throws, the same
 * URL with "upgrade_v3" swapped for "upgrade" is tried, and that reply may be either JSON or plain
 * "url,flag" text. A separate gray-release query posts the app version, optional OS and model, and
 * mail addresses as form fields. Every request runs through OkHttpUtils execute(), which blocks
 * the calling thread until the response arrives.
 */
package net.cynefen.ares.upgrade;

import com.alibaba.fastjson.JSON;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.framework.config.MailConfigManager;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UpgradeApi {

	private static final String UPGRADE_API = "/app/android";
	private static final String GRAY_UPGRADE_API = "/app/agrayupdate";
    private static final String HOST_EYOU = "https://ota.vendor.example/new/client/upgrade_v3/vmail/";
	private static final String HOST_CNPC = "https://download.customer-a.example:8443/new/client/upgrade_v3/mail_u/";
	private static final String HOST_CNOOC="https://m.customer-b.example/admin/api/cas/getForceUpdate";

	private static final String PARAM_KEY_CHANNEL = "c";
	private static final String PARAM_KEY_LANG = "_LOCALE_";
	private static final String PARAM_KEY_VERSION = "v";
	private static final String PARAM_KEY_OS = "os";
	private static final String PARAM_KEY_MODEL = "model";
	private static final String PARAM_KEY_APP_VER = "app-ver";
	private static final String PARAM_KEY_MAILS = "mails";


	/**
	 * channel must be non-null because equals is called on it. The cnooc path always yields an
	 * object, while the normal path returns null only when both the current and the legacy lookup
	 * fail.
	 */
	public static UpgradeInfo fetchUpgradeInfo(String channel, String appVersion, String lang, String mail, String os, String model ,String domain) {
		UpgradeInfo info;
		if(channel.equals("cnooc")){
			info = fetchCnoocUpdateInfo(appVersion);
		}else {
			info = fetchNormalUpgradeInfo(channel, appVersion,domain);
		}
		if (info != null) {
			info.ismResultOk();
		}
		return info;
	}

	/**
	 * A configured upgrade host wins whenever it is non-empty; otherwise the default host depends
	 * only on whether domain is exactly "cnpc.com.cn". Example: empty configured host, domain
	 * "example.org", appVersion "5.1" gives HOST_EYOU + "example.org/5.1?os=android". domain must
	 * be non-null.
	 */
	private static String getUpgradeUrl(String appVersion, String domain) {
		StringBuilder url = null;
		String host = MailConfigManager.getInstance().upgradeHost();
    	if (domain.equals("cnpc.com.cn")) {
            url = new StringBuilder(StringUtils.defaultIfEmpty(host, HOST_CNPC) + domain + "/" + appVersion).append("?");
            url.append(PARAM_KEY_OS).append("=").append("android");
        } else {
            url = new StringBuilder(StringUtils.defaultIfEmpty(host, HOST_EYOU) + domain + "/" + appVersion).append("?");
            url.append(PARAM_KEY_OS).append("=").append("android");
        }
		return url.toString().trim();
	}

	public static UpgradeInfo fetchNormalUpgradeInfo(String channel, String appVersion, String domain) {
		UpgradeInfo info = null;
		// Any failure in this block lands in the catch and triggers the legacy lookup, such as a
		// network error, a missing body or non-JSON text.
		try {
			String url = getUpgradeUrl(appVersion,domain);
			Log.d("NormalUpgradeInfo", url);
			Response response = OkHttpUtils.get().url(url).build().execute();
			String json = new String(response.body().string());
			JSONObject result = new JSONObject(json);
			info = UpgradeInfo.fromJsonNormalUpdate(result);

		} catch (Exception e) {
			// fall back to the legacy upgrade endpoint
			info = fetchNormalUpgradeInfoold(channel,appVersion,domain);
		}
		return info;
	}
	public static UpgradeInfo fetchNormalUpgradeInfoold(String channel, String appVersion, String domain) {
		UpgradeInfo info = null;
		try {
			// Every "upgrade_v3" in the URL becomes "upgrade"; a configured host without that text
			// leaves the URL unchanged, so the same endpoint is asked again.
			String url = getUpgradeUrl(appVersion,domain).replace("upgrade_v3","upgrade");
			Log.d("NormalUpgradeInfoold", url);
			Response response = OkHttpUtils.get().url(url).build().execute();
			String json = new String(response.body().string());
			JSONObject result = null;
			// Any body containing "http" is read as plain text, so "<link>,1" becomes url "<link>"
			// and is_force "1". A body with no comma makes arr[1] throw, and the catch then
			// returns null.
			if(json.contains("http")) {
                // legacy plain-text format: "<url>,<is_force>"
                String[] arr = json.split(",");
                result = new JSONObject();
                result.put("url",arr[0]);
                result.put("is_force",arr[1]);
            }else {
                result = new JSONObject(json);
            }
			info = UpgradeInfo.fromJsonNormalUpdate(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Empty os and model are left out of the form, while appVer and mails are always put into the
	 * map. The body is decoded as UTF-8 and must have the data.properties shape that
	 * fromJsonGrayUpdate reads; any exception returns null.
	 */
	public static UpgradeInfo fetchGrayUpdateInfo(String appVer, String os, String model, String mails) {
		UpgradeInfo info = null;
		Map<String, String> params = new HashMap<>();
		params.put(PARAM_KEY_APP_VER, appVer);
		if (StringUtils.isNotEmpty(os)) {
			params.put(PARAM_KEY_OS, os);
		}
		if (StringUtils.isNotEmpty(model)) {
			params.put(PARAM_KEY_MODEL, model);
		}
		params.put(PARAM_KEY_MAILS, mails);
		try {
			String url = getGrayUpgradeUrl();
			PostFormBuilder builder = OkHttpUtils.post().url(url);
			Response response = builder.params(params).build().execute();
			String json = new String(response.body().bytes(), "utf-8");
			JSONObject result = new JSONObject(json);
			info = UpgradeInfo.fromJsonGrayUpdate(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static UpgradeInfo fetchCnoocUpdateInfo(String appVer) {
		UpgradeInfo info = null;
		Map<String, String> params = new HashMap<>();
		params.put("sysTitle", "android");
		params.put("versionNum", appVer);
		params.put("appId", "YOUR_APP_ID");

		try {
			// Created before the request so the catch can still mark it failed, which means this
			// method never returns null.
			info = new UpgradeInfo();
			Log.i("fetchCnoocUpdateInfo", "%s | %s", HOST_CNOOC, JSON.toJSONString(params));
			PostFormBuilder builder = OkHttpUtils.post().url(HOST_CNOOC);
			Response response = builder.params(params).build().execute();
			String resp = response.body().string();

			Log.i("fetchCnoocUpdateInfo", " result  --%s", resp);

			JSONObject result = new JSONObject(resp);
			// A missing or zero updateState means no update is offered. If releaseNote is absent,
			// getString throws after the url is already set, and the catch leaves resultOk false;
			// a missing force counts as not forced.
			if(result.has("updateState") &&  result.getInt("updateState") != 0) {
				info.setmUrl(result.getString("url"));
				if (result.has("force") && result.getBoolean("force")) {
					//强制升级
					info.setIsForceUpgrade(true);
				} else {
					info.setIsForceUpgrade(false);
				}
				info.setApproach(UpgradeApproach.INNER);
				info.setmResultOk(true);
				info.setUpgrade(result.getString("releaseNote"));
			} else {
				info.setApproach(UpgradeApproach.INNER);
				info.setmResultOk(false);
				info.setUpgrade("已经是最新版本了");
			}
			
		} catch (Exception e) {
			info.setApproach(UpgradeApproach.INNER);
			info.setmResultOk(false);
			Log.e("fetchCnoocUpdateInfo", "failed error = %s", e.getMessage());
		}
		return info;
	}

	/**
	 * Always uses HOST_EYOU and ignores the configured upgrade host that getUpgradeUrl honours.
	 */
	private static String getGrayUpgradeUrl() {
		StringBuilder url = new StringBuilder(HOST_EYOU);
		url.append(GRAY_UPGRADE_API);
		
		return url.toString().trim();
	}
}
