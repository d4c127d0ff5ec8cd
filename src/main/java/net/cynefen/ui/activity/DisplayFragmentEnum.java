/*
 * Lists the pages DispalyFragmentActivity can host. Each one ties an integer code to a title
 * string, an optional subtitle, an optional right-button label and the fragment class to create,
 * with -1 meaning the optional part is absent. Launchers send getValue() through an Intent, and
 * the activity turns it back into a constant with getPageByValue, so codes must stay unique. They
 * need not be contiguous: 1, 8 and 9 are unused.
 */
package net.cynefen.ui.activity;

import cnpc.com.cn.umail.R;

import net.cynefen.ui.fragment.AboutFragment;
import net.cynefen.ui.fragment.AccountSettingFragment;
import net.cynefen.ui.fragment.ChangeAccountFragment;
import net.cynefen.ui.fragment.FeedbackFragment;
import net.cynefen.ui.fragment.ForwardFragment;
import net.cynefen.ui.fragment.LanguageSettingFragment;
import net.cynefen.ui.fragment.MailSignSettingFragment;
import net.cynefen.ui.fragment.NotifyAccountSettingFragment;
import net.cynefen.ui.fragment.SecretProtectedFragment;
import net.cynefen.ui.fragment.SettingOtherFragment;
import net.cynefen.ui.fragment.WebViewFragment;

/**
 * 通用activity,仅展示，说明信息展示的Activity，可仅使用Fragment来实现
 */
public enum DisplayFragmentEnum {
	// 账户设置
	ACCOUNT_SETTING(0, R.string.account_setting, -1, -1, AccountSettingFragment.class),
	
	// 邮件签名
	SETTING_MAIL_SIGN(2, R.string.setting_mail_sign, -1, com.pelvora.push.R.string.image_save,
			MailSignSettingFragment.class),
			
	// 保密设置
	SETTING_SECRET_PROTECT(3, R.string.setting_secret_protected, -1, -1,
			SecretProtectedFragment.class),
			
	// 意见反馈
			SETTING_FEEDBACK(4, R.string.setting_feedback, -1,
					R.string.submit, FeedbackFragment.class),
					
	// 关于
					SETTING_ABOUT(5, R.string.setting_about, -1, -1, AboutFragment.class),

	// WEBVIEW
	WEBVIEW(6, R.string.no_title, -1, R.string.more, WebViewFragment.class),


	/**
	 * 转发
	 */
	FORWARD(7,R.string.forward,-1,-1, ForwardFragment.class),
	
	// 语言设置
	SETTING_LANGUAGE(10, R.string.setting_languages, -1,
			com.pelvora.push.R.string.image_save, LanguageSettingFragment.class),
			
	// 其他设置
			SETTING_OTHER(11, R.string.setting_other, -1, -1,
					SettingOtherFragment.class),

	// 切换帐号
			SETTING_CHANGE(12, R.string.setting_new_msg_account, -1, -1, ChangeAccountFragment.class),

	// 账户通知设置
			SETTING_ACCOUNT_NOTIFY(13, R.string.setting_new_msg_account, -1, -1, NotifyAccountSettingFragment.class);

	/**
	 * Page code carried in the Intent; getPageByValue returns the first constant whose value
	 * matches.
	 */
	private int value;

	private int title;

	private int secTitle;

	private int rightSubmitBtnText;

	/**
	 * Fragment class created by newInstance in DispalyFragmentActivity; it must be a Fragment with
	 * a public no-argument constructor.
	 */
	private Class<?> clz;

	private DisplayFragmentEnum(int value, int title, int secTitle, int rightSubmitBtnText,
			Class<?> clz) {
		this.value = value;
		this.title = title;
		this.secTitle = secTitle;
		this.rightSubmitBtnText = rightSubmitBtnText;
		this.clz = clz;
	}

	public int getTitle() {
		return title;
	}

	/**
	 * Enum constants are single shared instances, so this setter and the others change the page
	 * for every later lookup in the process.
	 */
	public void setTitle(int title) {
		this.title = title;
	}

	public Class<?> getClz() {
		return clz;
	}

	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getSecTitle() {
		return secTitle;
	}

	public void setSecTitle(int secTitle) {
		this.secTitle = secTitle;
	}

	public int getRightSubmitBtnText() {
		return rightSubmitBtnText;
	}

	public void setRightSubmitBtnText(int rightSubmitBtnText) {
		this.rightSubmitBtnText = rightSubmitBtnText;
	}

	/**
	 * Linear scan over values(). It returns null for unknown codes such as 1 or 9, and the
	 * activity turns that null into an IllegalArgumentException.
	 */
	public static DisplayFragmentEnum getPageByValue(int value) {
		for (DisplayFragmentEnum page : DisplayFragmentEnum.values()) {
			if (page.getValue() == value) {
				return page;
			}
		}
		return null;
	}
}
