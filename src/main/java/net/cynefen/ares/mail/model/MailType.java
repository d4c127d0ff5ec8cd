/*
 * Maps numeric mail-type codes to enum constants and to localized titles, which are read from
 * string resources through the application instance. Both static lookups scan every constant in
 * declaration order and compare codes.
 */
package net.cynefen.ares.mail.model;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.mail.R;

/**
 * Enum defining mail type.
 * 
 */
public enum MailType {
	MAIL(1, R.string.mc_mail_new_mail),

	MAIL_SignedMailZDMAction(2, R.string.mc_mail_new_mail),

	MAIL_EncryptMailZDMAction(3, R.string.mc_mail_new_mail),
	
	MAIL_EncryptAndSignedMailZDMAction(4, R.string.mc_mail_new_encyptmail),

	MAIL_EncryptTradebm(5, R.string.mc_mail_new_tradebmmail);

	/**
	 * Numeric code matched by the static lookups; the five constants use the distinct values 1 to
	 * 5.
	 */
	private int code;
	private int resId;

	private MailType(int code, int stringResId) {
		this.code = code;
		this.resId = stringResId;
	}

	/**
	 * @return the code
	 */
	public int code() {
		return code;
	}

	/**
	 * @return the title
	 */
	public String title() {
		return MailChatApplication.getInstance().getString(resId);
	}

	/**
	 * Falls back to the plain new-mail title for an unknown code. A null code throws
	 * NullPointerException, because it is unboxed for the int comparison.
	 */
	public static String getTitleByCode(Integer code) {
		for (MailType type : values()) {
			if (type.code() == code) {
				return type.title();
			}
		}
		return MailChatApplication.getInstance().getString(R.string.mc_mail_new_mail);
	}

	/**
	 * Returns null when no constant has the code, so callers must check the result; a null
	 * argument fails as in getTitleByCode.
	 */
	public static MailType getTypeByCode(Integer code) {
		for (MailType type : values()) {
			if (type.code() == code) {
				return type;
			}
		}

		return null;
	}
}
