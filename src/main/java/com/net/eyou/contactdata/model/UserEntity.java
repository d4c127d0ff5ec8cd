/*
 * Holds one directory user's account, organization and contact fields, filled either through
 * setters or from a string map keyed by vCard-style property names. getEmail builds the address
 * from an and dn when both are set and otherwise returns the stored email. getSortLetters derives
 * a sort key from rn or that same address. isSelected carries a selection flag alongside the data,
 * and toString renders the entity as JSON.
 */
package com.net.eyou.contactdata.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Map;

import net.cynefen.ares.framework.util.PinyinUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * eis userinfo
 * 
 *  Dn:“分组/部门”
 *  An:“邮箱别名，带有分隔号{}表示模板类型，如{c}-001；不带分隔号的表示邮箱帐号”
 *  email = an+ @ + dn
	**/
public class UserEntity implements Serializable {
    /**
     * Set only through setAn; the map constructor leaves it null, so getEmail on a map-built
     * entity returns the stored email.
     */
    private String an;
    private String acct_id;
    private String dn;
   /**
    *  姓名
    */
    private String rn;
    /**
     * 真实姓名
     */
    private String real_name;
    private String mobile;
    private String gender;
    private String birthday;
    private String id_card_num;
    /**
     * 工号
     */
    private String work_num;
    private String unique_num;
    private String tel_home;
    private String tel_work;
    private String fax_home;
    private String fax_work;
    /**
     * 部门
     */
    private String org_name;
    private String org_unit;
    /**
     * 职称
     */
    private String role;
    private String email;
    private String path;
    
    /**
     * Selection flag that the map constructor never sets; it starts false.
     */
    private boolean isSelected;
    public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Each mapped field takes the value under one key, for example "TEL;TYPE=CELL" into mobile.
	 * Only dn, work_num and org_name turn a missing key into "". The other mapped fields stay null
	 * when their key is absent, and unmapped fields such as gender and an stay null.
	 */
	public UserEntity(Map<String, String> map) {
		this.rn = map.get("FN");
		this.email = map.get("EMAIL;TYPE=PREF");
		this.real_name = map.get("N");
		this.mobile = map.get("TEL;TYPE=CELL");
		this.tel_work = map.get("TEL;TYPE=WORK");
		this.fax_work = map.get("TEL;TYPE=FAX,WORK");
		this.role = map.get("TITLE");
		this.acct_id = map.get("UID");
		// dn is never null after this line, but an still is, so getEmail skips the an@dn branch
		// until setAn is called.
		this.dn = (map.get("ORG") == null ? "" : map.get("ORG"));
		this.work_num = (map.get("X-STAFFID") == null ? "" : map.get("X-STAFFID"));
		this.org_name = (map.get("X-DEPARTMENT") == null ? "" : map.get("X-DEPARTMENT"));

	}

	/**
	 * Leaves every field null, for filling through setters.
	 */
	public UserEntity() {
		
    }
	public String getSortLetters() {
		// Uses the pinyin alpha form of rn when it is non-blank, else the letter form of
		// getEmail(), so an an@dn address takes precedence over the stored email; getAlpha runs
		// twice on the first path.
		return ((StringUtils.isNotBlank(PinyinUtils.getAlpha(getRn())))
				? PinyinUtils.getAlpha(getRn())
						: PinyinUtils.getLetter(getEmail()));
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }

    public String getAcct_id() {
        return acct_id;
    }

    public void setAcct_id(String acct_id) {
        this.acct_id = acct_id;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getId_card_num() {
        return id_card_num;
    }

    public void setId_card_num(String id_card_num) {
        this.id_card_num = id_card_num;
    }

    public String getWork_num() {
        return work_num;
    }

    public void setWork_num(String work_num) {
        this.work_num = work_num;
    }

    public String getUnique_num() {
        return unique_num;
    }

    public void setUnique_num(String unique_num) {
        this.unique_num = unique_num;
    }

    public String getTel_home() {
        return tel_home;
    }

    public void setTel_home(String tel_home) {
        this.tel_home = tel_home;
    }

    public String getTel_work() {
        return tel_work;
    }

    public void setTel_work(String tel_work) {
        this.tel_work = tel_work;
    }

    public String getFax_home() {
        return fax_home;
    }

    public void setFax_home(String fax_home) {
        this.fax_home = fax_home;
    }

    public String getFax_work() {
        return fax_work;
    }

    public void setFax_work(String fax_work) {
        this.fax_work = fax_work;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getOrg_unit() {
        return org_unit;
    }

    public void setOrg_unit(String org_unit) {
        this.org_unit = org_unit;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getEmail() {
        if (an != null && dn != null) {
            return an + "@" + dn;
        } else {
            return email;
        }
    }
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
    public String toString() {
        // JSON.toJSON reads the bean getters, so the output carries derived values such as
        // getEmail's result, not just the raw fields.
        return JSON.toJSON(this).toString();
    }
}
