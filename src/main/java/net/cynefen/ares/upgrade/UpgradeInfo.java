/*
 * Holds the parsed answer of an upgrade check: the download url, whether the upgrade is forced,
 * version, checksum, release text and whether the check succeeded. fromJson reads a flat server
 * object. fromJsonNormalUpdate hands it the top-level object, while fromJsonGrayUpdate first
 * descends into data.properties. None of these factories throw or return null; a parse failure
 * yields an object with resultOk false.
 */
package net.cynefen.ares.upgrade;

import android.util.Log;

import java.io.Serializable;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UpgradeInfo implements Serializable {
    private static final long serialVersionUID = 4842983065419046234L;
    
    private UpgradeApproach approach;
    private String mUrl;
    private String mDescription;
    private String mBaseRemark_1;
    private String mBaseRemark_2;
    private String mUrlRemark_1;
    private String mUrlRemark_2;
    private String mVersion;
    private String mMD5;
    private boolean mIsForceUpgrade;
    /**
     * The parsers set this true only after they have stored a download url.
     */
    private boolean mResultOk;
	private String upgrade;
	private String status;

	/**
	 * The presence of is_force picks the format. Its value counts as forced when it ends with "1",
	 * so "1" and "01" force while "0" or "true" do not. url is URL-decoded as UTF-8, so "a%2Fb"
	 * becomes "a/b", and version and md5 fall back to empty strings when absent.
	 */
	public static UpgradeInfo fromJson(JSONObject rs) {
    	UpgradeInfo info = new UpgradeInfo();
    	try {
            if (rs.has("is_force")) {
                String enable = rs.getString("is_force");
                info.setIsForceUpgrade(enable.endsWith("1"));
                info.setmUrl(URLDecoder.decode(rs.getString("url"),"utf-8"));
                if (rs.has("content")) {
                    info.setUpgrade(rs.getString("content"));
                }
                info.setmVersion(rs.optString("version"));
                info.setmMD5(rs.optString("md5"));
                info.setApproach(UpgradeApproach.INNER);
                info.setmResultOk(true);
            }else {
                // Without is_force the reply must carry both upgrade and status; if either is
                // missing, the catch leaves resultOk false and keeps whatever fields were already
                // set.
                info.setUpgrade(rs.getString("upgrade"));
                info.setStatus(rs.getString("status"));
                info.setmResultOk(false);
            }

        } catch (Exception e) {
    		info.setmResultOk(false);
    	}
    	
    	return info;
    }

    public static UpgradeInfo fromJsonNormalUpdate(JSONObject rs) {
        UpgradeInfo info;
        try {
            // fromJson catches its own exceptions, so its result is normally returned as is; the
            // catch below yields a blank object with resultOk false.
            info = fromJson(rs);

            Log.d("UpgradeInfo", String.valueOf(info.getmUrl()));
        } catch (Exception e) {
            info = new UpgradeInfo();

        }

        return info;
    }

    /**
     * Expects {"data":{"properties":{...}}}; if either level is missing, the result is a blank
     * object with resultOk false and a null approach.
     */
    public static UpgradeInfo fromJsonGrayUpdate(JSONObject rs) {
    	UpgradeInfo info;
    	try {
	    	JSONObject data = rs.getJSONObject("data");
	    	// throws if the response has no data.properties
	    	data.getJSONObject("properties");
	    	info = fromJson(data.getJSONObject("properties"));
    	} catch (Exception e) {
    		info = new UpgradeInfo();
    	}
    	
    	return info;
    }
    
    public boolean ismResultOk() {
		return mResultOk;
	}

	public void setmResultOk(boolean mResultOk) {
		this.mResultOk = mResultOk;
	}

	public void setIsForceUpgrade(boolean is) {
        mIsForceUpgrade = is;
    }

    public boolean isForceUpgrade() {
        return mIsForceUpgrade;
    }

    public UpgradeApproach getApproach() {
        return approach;
    }

    public void setApproach(UpgradeApproach approach) {
        this.approach = approach;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmBaseRemark_1() {
        return mBaseRemark_1;
    }

    public void setmBaseRemark_1(String mBaseRemark_1) {
        this.mBaseRemark_1 = mBaseRemark_1;
    }

    public String getmBaseRemark_2() {
        return mBaseRemark_2;
    }

    public void setmBaseRemark_2(String mBaseRemark_2) {
        this.mBaseRemark_2 = mBaseRemark_2;
    }

    public String getmUrlRemark_1() {
        return mUrlRemark_1;
    }

    public void setmUrlRemark_1(String mUrlRemark_1) {
        this.mUrlRemark_1 = mUrlRemark_1;
    }

    public String getmUrlRemark_2() {
        return mUrlRemark_2;
    }

    public void setmUrlRemark_2(String mUrlRemark_2) {
        this.mUrlRemark_2 = mUrlRemark_2;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getmMD5() {
        return mMD5;
    }

    public void setmMD5(String mMD5) {
        this.mMD5 = mMD5;
    }

	/**
	 * Never returns null: null, empty or whitespace-only text comes back as "".
	 */
	public String getUpgrade() {
		return StringUtils.isNotBlank(upgrade)?this.upgrade:"";
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
