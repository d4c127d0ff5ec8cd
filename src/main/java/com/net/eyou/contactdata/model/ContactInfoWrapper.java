/*
 * Combines a contact record with an optional remark record, and answers each display query by
 * picking the first non-blank value from a fixed source order: usually the remark, then the EIS
 * field, then the contact's own field. contactInfo is read without a null check wherever it is
 * used, so it must be set before any of those getters run. remarkInfo may be null and is checked
 * every time it is read. The static factories build remark-less wrappers around a bare email, and
 * phoneStringToList turns the comma-joined phone strings into the lists that getShowPhones
 * returns.
 */
package com.net.eyou.contactdata.model;

import com.net.eyou.contactdata.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.cynefen.ares.framework.contact.BaseContact;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人包装类，包含联系人对象和备注对象
 */
public class ContactInfoWrapper implements BaseContact,Serializable {
    /**
     * Public and assigned directly by the factories; equals and every show getter that falls back
     * to it dereference it without a null check.
     */
    public ContactInfo contactInfo;
    /**
     * Optional; when null, each getter falls through to contactInfo or returns its empty value.
     */
    public ContactRemarkInfo remarkInfo;
    
    public boolean isEisContact() {
        return contactInfo.isEISContact();
    }
    public boolean isDeleted(){
    	return contactInfo.isDeleted();
    }
    
    
    public static ContactInfoWrapper buildTempContact(String email){
    	// Null becomes "", so a wrapper built here never carries a null email into getEmail,
    	// equals or getShowName; the two-argument overload stores its email as given.
    	if (email==null) {
			email="";
		}
    	ContactInfoWrapper info = new ContactInfoWrapper();
    	ContactInfo temp = new ContactInfo();
    	temp.setEmail(email);
    	info.contactInfo=temp;
    	return info;
    }
    
    /**
     * getShowName checks mail name before name, so showName is shown only while the contact has no
     * non-blank mail name and no remark is attached.
     */
    public static ContactInfoWrapper buildTempContact(String email,String showName){
    	ContactInfoWrapper info = new ContactInfoWrapper();
    	ContactInfo temp = new ContactInfo();
    	temp.setEmail(email);
    	temp.setName(showName);
    	info.contactInfo=temp;
    	return info;
    }
    
    /**
     * Order is the remark's name (set in the edit screen), mail name, then name, then a value
     * derived by StringUtil from the email. Only the first three are checked for blank.
     */
    public String getShowName(){
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getName())) {
            return remarkInfo.getName();
        } else if (!StringUtils.isBlank(contactInfo.getMailName())) {
             return contactInfo.getMailName();
        }else if (!StringUtils.isBlank(contactInfo.getName())) {
             return contactInfo.getName();
        }else {
            // Reached when all three names are blank; the prefix itself is not blank-checked here,
            // which is why getDisplayName falls back to the full email when this comes back blank.
            return StringUtil.getEmailPrefix(contactInfo.getEmail());
        }
    }

    public String getShowCompany() {
        /* 优先用联系人remark的公司，remark 没有用 eis company字段，最后使用contactInfo内的company*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getCompany())) {
            return remarkInfo.getCompany();
        } else if (!StringUtils.isBlank(contactInfo.getEisCompany())) {
            return contactInfo.getEisCompany();
        } else {
            return contactInfo.getCompany();
        }

    }
    public void setRemarkInfo(ContactRemarkInfo remarkInfo) {
        this.remarkInfo = remarkInfo;
    }
    public String getShowDepartment() {
        /* 优先用联系人remark的部门，remark 没有用 eis部门字段，最后使用contactInfo内的department*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getDepartment())) {
            return remarkInfo.getDepartment();
        } else if (!StringUtils.isBlank(contactInfo.getEisDepartment())) {
            return contactInfo.getEisDepartment();
        }else{
            return contactInfo.getDepartment();
        }
    }
    public String getShowPosition() {
        /* 优先用联系人remark的职称,remark 没有用 contactInfo内的position*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getPosition())) {
            return remarkInfo.getPosition();
        }else{
            return contactInfo.getPosition();
        }
    }
    public String getShowAddress() {
        /* 只用联系人remark的地址，没有时返回空串*/
       if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getAddress())) {
            return remarkInfo.getAddress();
        }else {
            return "";
        }
    }

    public List<String> getShowPhones() {
        /* 优先用联系人remark的电话 ，其次eis的电话，最后contactInfo内的电话*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getPhones())) {
            return phoneStringToList(remarkInfo.getPhones());
        } else if (!StringUtils.isBlank(contactInfo.getEisPhone())) {
            return phoneStringToList(contactInfo.getEisPhone());
        }else {
            // All three sources blank makes this return null, because phoneStringToList gives
            // null, not an empty list, for blank input.
            return phoneStringToList(contactInfo.getPhone());
        }
        
    }
    public String getShowWork_num() {
        /* 优先用联系人remark的工号 ，其次contactInfo内的工号*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getWorknum())) {
            return remarkInfo.getWorknum();
        } else if (!StringUtils.isBlank(contactInfo.getWork_num())) {
            return contactInfo.getWork_num();
        }
        // Unlike company and department, both sources blank yields null rather than the contact's
        // raw value; the two methods below follow the same rule.
        return null;
    }

    public String getShowWork_phone() {
        /* 优先用联系人remark办公电话 ，其次contactInfo内的*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getWorkphones())) {
            return remarkInfo.getWorkphones();
        } else if (!StringUtils.isBlank(contactInfo.getWorkphones())) {
            return contactInfo.getWorkphones();
        }
        return null;
    }

    public String getShowWork_fax() {
        /* 优先用联系人remark办公传真 ，其次contactInfo内的*/
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getFaxwork())) {
            return remarkInfo.getFaxwork();
        } else if (!StringUtils.isBlank(contactInfo.getFaxwork())) {
            return contactInfo.getFaxwork();
        }
        return null;
    }
    
    /**
     * 用于显示的其它备注
     */
    public String getOtherRemark(){
    	if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getOthers())) {
            return remarkInfo.getOthers();
        }
    	return null;
    }
     public boolean isImportant() {
        return remarkInfo != null && remarkInfo.isImportant();
    }

    /**
     * Returns null for null or blank input. Example: "138,139" becomes ["138","139"]. String.split
     * drops trailing empty pieces, so "138," gives ["138"], while "138,,139" keeps an empty middle
     * entry. No trimming is done, so "138, 139" keeps the leading space on the second entry.
     */
    public static List<String> phoneStringToList(String phones) {
        if (StringUtils.isBlank(phones)) {
	        	return null;
        }
        List<String> phonesList = new ArrayList<>();
        if (phones.contains(",")) {
            String phoneArray[] = phones.split(",");
            for (String phone : phoneArray) {
            	phonesList.add(phone);
            }
        }else {
        	phonesList.add(phones);
        }
        return phonesList;
    }

    public boolean isUsedMailChat(){
    	// True when either the contact's own flag or its EIS flag is set.
    	return  contactInfo.isUsedMailChat() || contactInfo.isEisUsedMailChat();
    }

	@Override
	public boolean equals(Object obj) {
		// Equality rests only on the email, and remark data is ignored. This side uses the raw
		// contact email, while the other side goes through getEmail, which turns a blank email
		// into "".
		if (!(obj instanceof ContactInfoWrapper)) {
			return false;
		}
		ContactInfoWrapper temp =(ContactInfoWrapper)obj;
		if (contactInfo.getEmail().equals(temp.getEmail())) {
			return true;
		}
		return false;
	}
	@Override
	public String getEmail() {
		if (StringUtils.isNotBlank(contactInfo.getEmail())) {
			return contactInfo.getEmail();
		}else {
			return "";
		}
	}
	@Override
	public String getDisplayName() {
		// getShowName is evaluated twice. A blank result, such as an empty email prefix, makes the
		// display name the email itself, which may be "".
		if (StringUtils.isNotBlank(getShowName())) {
			return getShowName();
		}
		return getEmail();
	}
	@Override
	public String getAvatarUrl_S() {
		return getShowAvatarUrl_S();
	}
	/**
	 * 显示的小头像
	 * 	联系人记录的eis的头像后缀为_small
	 */
	public String getShowAvatarUrl_S(){
		String url = "";
		// The contact's own small avatar wins; otherwise the EIS one is returned without a blank
		// check. The initial "" is overwritten on both branches.
		if (!StringUtils.isBlank(contactInfo.getAvatarUrl_S())) {
			url = contactInfo.getAvatarUrl_S();
		}else {
			url = contactInfo.getEISAvatarUrl_S();
		}
		return url;
	}
	@Override
	public String getAvatarUrl() {
		return getShowAvatarUrl();
	}
	public String getShowAvatarUrl() {
		String url = "";
		// Same order as the small avatar: the contact's own URL first, then the EIS one unchecked.
		if (!StringUtils.isBlank(contactInfo.getAvatarUrl())) {
			url = contactInfo.getAvatarUrl();
		}else {
			url = contactInfo.getEISAvatarUrl();
		}
		return url;
	}
	@Override
	public void setMailName(String mailName) {
		contactInfo.setMailName(mailName);
	}
	@Override
	public String getPosition() {
		return contactInfo.getPosition();
	}
	@Override
	public boolean isLanMail(Pattern pattern) {
		// matches requires the whole email to fit the pattern, not just a substring; a blank email
		// is tested as "".
		return pattern.matcher(this.getEmail()).matches();
	}
}
