/*
 * Maps one row of the ORMLite table "localcontact" to a contact record, with a generated integer
 * Id and a non-null, unique contact_email. Most members plainly read and write their stored field.
 * Three getters work differently: getAcct_name, getDomain_name and getInitials ignore their stored
 * fields and derive the value from contact_email each time they are called. LocalContactManager
 * relies on contact_email as the lookup key, and its upsert copies an existing row's Id into a new
 * instance.
 */
package net.cynefen.ares.account.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.cynefen.ares.framework.util.PinyinUtils;

@DatabaseTable(tableName = "localcontact")
public class LocalContact {
    /**
     * Assigned by the database on insert; LocalContactManager.addlocalcontact copies a matching
     * row's Id here so that createOrUpdate updates that row instead of adding a second one.
     */
    @DatabaseField(columnName = "Id", generatedId = true, unique = true)
    private int Id;
    /**
     * Unique and non-null, so at most one row exists per email; the manager's lookups, the LIKE
     * search and the derived getters all read this value.
     */
    @DatabaseField(columnName = "contact_email", canBeNull = false, unique = true)
    private String contact_email;
    @DatabaseField(columnName = "acct_name")
    private String acct_name;
    @DatabaseField(columnName = "acct_id")
    private String acct_id;
    @DatabaseField(columnName = "domain_name")
    private String domain_name;

    @DatabaseField(columnName = "real_name")
    private String real_name;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "tel_work")
    private String tel_work;
    @DatabaseField(columnName = "fax_work")
    private String fax_work;
    @DatabaseField(columnName = "org_name")
    private String org_name;
    @DatabaseField(columnName = "org_unit")
    private String org_unit;
    @DatabaseField(columnName = "role")
    private String role;
    @DatabaseField(columnName = "gn")
    private String gn;
    @DatabaseField(columnName = "count")
    private String count;

    @DatabaseField(columnName = "pinyin")
    private String pinyin;
    @DatabaseField(columnName = "Initials")
    private String Initials;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    /**
     * Returns the text before the first '@' in contact_email, ignoring the stored acct_name:
     * "user@host" gives "user". An email without '@' makes indexOf return -1, so substring(0, -1)
     * throws StringIndexOutOfBoundsException; a null email throws NullPointerException.
     */
    public String getAcct_name() {
        return getContact_email().substring(0, getContact_email().indexOf("@"));
    }

    /**
     * getAcct_name never reads the value stored here; only toString shows it.
     */
    public void setAcct_name(String acct_name) {
        this.acct_name = acct_name;
    }

    public String getAcct_id() {
        return acct_id;
    }

    public void setAcct_id(String acct_id) {
        this.acct_id = acct_id;
    }

    public String getDomain_name() {
        // Returns the text after the first '@', ignoring the stored domain_name: "user@host" gives
        // "host". Without '@', indexOf gives -1, so the start index is 0 and the whole email is
        // returned.
        return getContact_email().substring(getContact_email().indexOf("@") + 1);
    }

    public void setDomain_name(String domain_name) {
        this.domain_name = domain_name;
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

    public String getTel_work() {
        return tel_work;
    }

    public void setTel_work(String tel_work) {
        this.tel_work = tel_work;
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

    public String getGn() {
        return gn;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Computed from contact_email through PinyinUtils.getLetter on every call; the stored Initials
     * and pinyin fields are not consulted.
     */
    public String getInitials() {
        return PinyinUtils.getLetter(getContact_email());
    }

    public void setInitials(String initials) {
        Initials = initials;
    }

    @Override
    public String toString() {
        // Prints the stored fields, so acct_name, domain_name and Initials show what was set
        // (possibly null), which can differ from what their getters derive.
        return "LocalContact{" +
                "Id=" + Id +
                ", contact_email='" + contact_email + '\'' +
                ", acct_name='" + acct_name + '\'' +
                ", acct_id='" + acct_id + '\'' +
                ", domain_name='" + domain_name + '\'' +
                ", real_name='" + real_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tel_work='" + tel_work + '\'' +
                ", fax_work='" + fax_work + '\'' +
                ", org_name='" + org_name + '\'' +
                ", org_unit='" + org_unit + '\'' +
                ", role='" + role + '\'' +
                ", gn='" + gn + '\'' +
                ", count='" + count + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", Initials='" + Initials + '\'' +
                '}';
    }
}
