/*
 * Holds a single page description, the file picker, with the same fields and lookup as
 * DisplayFragmentEnum. Its code 6 is also WEBVIEW's code there. getPageByValue here searches only
 * this enum, while DispalyFragmentActivity resolves Intent codes through DisplayFragmentEnum,
 * where 6 yields WEBVIEW.
 */
package net.cynefen.ui.activity;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;

/**
 * 通用activity,仅展示，说明信息展示的Activity，可仅使用Fragment来实现
 */
public enum DisplayFragmentWithBackBtnEnum {
	
	/**
	 * -1 marks the absent subtitle, as in DisplayFragmentEnum.
	 */
	FILE_PICKER(6, R.string.title_file_picker, -1,
			com.pelvora.push.R.string.label_no_choose, FilePickerFragment.class);


	private int value;

	private int title;

	private int secTitle;

	private int rightSubmitBtnText;

	private Class<?> clz;

	private DisplayFragmentWithBackBtnEnum(int value, int title, int secTitle,
			int rightSubmitBtnText, Class<?> clz) {
		this.value = value;
		this.title = title;
		this.secTitle = secTitle;
		this.rightSubmitBtnText = rightSubmitBtnText;
		this.clz = clz;
	}

	public int getTitle() {
		return title;
	}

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
	 * Returns FILE_PICKER for 6 and null for every other value.
	 */
	public static DisplayFragmentWithBackBtnEnum getPageByValue(int value) {
		for (DisplayFragmentWithBackBtnEnum page : DisplayFragmentWithBackBtnEnum.values()) {
			if (page.getValue() == value) {
				return page;
			}
		}
		return null;
	}
}
