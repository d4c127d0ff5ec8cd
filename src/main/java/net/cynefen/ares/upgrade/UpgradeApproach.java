/*
 * Pairs each way of delivering an upgrade with the code string used to look it up.
 */
package net.cynefen.ares.upgrade;

import org.apache.commons.lang3.StringUtils;

public enum UpgradeApproach {

	THIRD_PART_PAGE("web"),
	
	INNER("apk");
	
	private String mDescription;
	
	private UpgradeApproach(String description) {
		setmDescription(description);
	}
	
	/**
	 * The match ignores case, so "APK" yields INNER; an unknown or null description returns null.
	 */
	public static UpgradeApproach stringToApproach(String description) {
		for (UpgradeApproach approach : values()) {
			if (StringUtils.equalsIgnoreCase(approach.getmDescription(), description)) {
				return approach;
			}
		}
		
		return null;
	}
	
	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
}
