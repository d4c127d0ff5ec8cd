/*
 * Gives the app one shared view of two bundled JSON resources: app settings mapped to AppConfig,
 * and a mail server table kept as a raw JSONObject. init must run with a Context before any other
 * call, because every accessor reads fields that only init fills. The flag and suffix methods
 * simply forward to AppConfig. The server table is keyed by account (or URL), and each entry may
 * hold "default", "lan" and "pub" sections. A top-level "default" section serves as a fallback for
 * some lookups.
 */
package net.cynefen.ares.framework.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.cynefen.ares.framework.R;

public class MailConfigManager {
	private Context mContext;

	private AppConfig appConfig;
	/**
	 * Null until init succeeds. The have* methods check for null; the getters and load methods
	 * below assume it is set.
	 */
	private JSONObject mailConfig;
	//邮箱地址校验正则
	public String RegularString() {
		return appConfig.getRegularString();
	}
	//反馈邮箱
	public String feedbackEmail() {
		return appConfig.getFeedbackEmail();
	}
	//升级用域名
	public String upgradeDomain() {
		return appConfig.getUpgradeDomain();
	}
	//upgrade server address; unset, UpgradeApi uses its own hosts
	public String upgradeHost() {
		return appConfig.getUpgradeHost();
	}
	//通讯录
	public boolean showContact() {
		return appConfig.isShowContact();
	}
	//即时通讯
	public boolean showIM() {
		return appConfig.isShowIM();
	}
	//网关
	public boolean showGateway() {
		return appConfig.isShowGateway();
	}
	//网盘
	public boolean showDisk() {
		return appConfig.isShowDisk();
	}
	//账号管理
	public boolean showAccountManager() {
		return appConfig.isShowAccountManager();
	}
	//主域网盘共享
	public boolean doMainStorage() {
		return appConfig.isDoMainStorage();
	}

	/**
	 * The account entry takes priority over the fallback. If the account key exists, only its own
	 * "default" section counts, even when a top-level "default" is also present. The top-level one
	 * is consulted only when the account is absent.
	 */
	public boolean havedefultConfig(String account) {
		if (mailConfig!=null){
			if(mailConfig.containsKey(account)){
				JSONObject json = mailConfig.getJSONObject(account);
				if (json.containsKey("default"))
					return true;
				else
					return false;
			}else if(mailConfig.containsKey("default"))
				return true;
			else
				return false;
		}else {
			return false;
		}
	}

	public boolean havedefultConfig() {
		if (mailConfig!=null){
			return mailConfig.containsKey("default");
		}else {
			return false;
		}
	}

	/**
	 * Unlike havedefultConfig, this has no top-level fallback, so an unknown account gives false;
	 * havePubConfig does the same with "pub".
	 */
	public boolean haveLanConfig(String account) {
		if (mailConfig!=null){
			if(mailConfig.containsKey(account)){
				JSONObject json = mailConfig.getJSONObject(account);
				if (json.containsKey("lan"))
					return true;
				else
					return false;
			}else
				return false;
		}else {
			return false;
		}
	}

	public boolean havePubConfig(String account) {
		if (mailConfig!=null){
			if(mailConfig.containsKey(account)){
				JSONObject json = mailConfig.getJSONObject(account);
				if (json.containsKey("pub"))
					return true;
				else
					return false;
			}else
				return false;
		}else {
			return false;
		}
	}

	public List getMailSuffix() {
		return appConfig.getSuffix();
	}

	public List getAppSettings() {
		return appConfig.getSettings() ;
	}

	/**
	 * Reads appKey only from the account's own "default" section, with no top-level fallback. An
	 * account missing from the table yields null even when havedefultConfig(account) is true.
	 */
	public String getAppKey(String account) {
		if (mailConfig.containsKey(account)) {
			JSONObject json = mailConfig.getJSONObject(account);
			if (json.containsKey("default")) {
				json = json.getJSONObject("default");
				if (json.containsKey("appKey")) {
					return json.getString("appKey");
				} else
					return null;
			} else
				return null;
		}
		return null;
	}

	/**
	 * Returns the "lan" section's serverUrl, or null when either the account or the section is
	 * missing; getPubUrl does the same with "pub".
	 */
	public String getLanUrl(String account) {
		if(mailConfig.containsKey(account)){
			JSONObject json = mailConfig.getJSONObject(account);
			if (json.containsKey("lan")) {
				json = json.getJSONObject("lan");
				return json.getString("serverUrl");
			}
		}
		return null;
	}

	public String getPubUrl(String account) {
		if(mailConfig.containsKey(account)){
			JSONObject json = mailConfig.getJSONObject(account);
			if (json.containsKey("pub")) {
				json = json.getJSONObject("pub");
				return json.getString("serverUrl");
			}
		}
		return null;
	}

	/**
	 * Follows the same branch order as havedefultConfig(account), and fastjson maps the chosen
	 * section onto MailServerConfig's public fields. An account present without a "default"
	 * section returns null rather than falling back.
	 */
	public MailServerConfig loadMailDefaultConfig(String account) {
		if(mailConfig.containsKey(account)){
			JSONObject json = mailConfig.getJSONObject(account);
			if (json.containsKey("default")) {
				json = json.getJSONObject("default");
				return JSON.toJavaObject(json,MailServerConfig.class);
			}
			return null;
		}else if(mailConfig.containsKey("default")){
			JSONObject json = mailConfig.getJSONObject("default");
			return JSON.toJavaObject(json,MailServerConfig.class);
		}else
			return null;
	}

	public MailServerConfig loadMailDefaultConfig() {
		if(mailConfig.containsKey("default")){
			JSONObject json = mailConfig.getJSONObject("default");
			return JSON.toJavaObject(json,MailServerConfig.class);
		}else
			return null;
	}

	/**
	 * The key is looked up in the same table as accounts. This method picks the "lan" section;
	 * reloadMailConfig picks "pub".
	 */
	public MailServerConfig loadMailConfig(String url) {
		if(mailConfig.containsKey(url)){
			JSONObject json = mailConfig.getJSONObject(url);
			if (json.containsKey("lan")) {
				json = json.getJSONObject("lan");
				return JSON.toJavaObject(json,MailServerConfig.class);
			}
		}
		return null;
	}

	public MailServerConfig reloadMailConfig(String url) {
		if(mailConfig.containsKey(url)){
			JSONObject json = mailConfig.getJSONObject(url);
			if (json.containsKey("pub")) {
				json = json.getJSONObject("pub");
				return JSON.toJavaObject(json,MailServerConfig.class);
			}
		}
		return null;
	}

	private static class MailConfigManagerHolder {
		//懒汉式安全单例，除非从调用开始第一次new的时候执行初始化
		private static MailConfigManager instance = new MailConfigManager();
	}

	private MailConfigManager() { }

	public static MailConfigManager getInstance() {
		return MailConfigManagerHolder.instance;
	}

	/**
	 * Each successful call replaces both fields, and an exception is only printed. If app_config
	 * fails, neither field changes, so both stay null on a first call. If only mail_config fails,
	 * appConfig is updated while mailConfig keeps its old value.
	 */
	public void init(Context context) {
		mContext = context;
		try {
			appConfig= JSON.toJavaObject(RawJsonUtils.get(mContext, R.raw.app_config),AppConfig.class);
			mailConfig = RawJsonUtils.get(mContext, R.raw.mail_config);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True when the upgrade domain contains a fixed marker substring; isCnooc checks another one.
	 * Both need appConfig set by init, and the contains test also matches longer domains that
	 * include the marker.
	 */
	public boolean isCnpc(){
       return appConfig.getUpgradeDomain().contains("customer-a.example");
   }

	public boolean isCnooc(){
		return appConfig.getUpgradeDomain().contains("customer-b.example");
	}
}
