/*
 * Holds app-wide settings that MailConfigManager builds by handing a raw JSON resource to
 * fastjson, which sets each field through its setter. Keys absent from the JSON keep the field
 * defaults declared here. Two getters do more than return their field: when GMMKV holds the
 * all-domain list, getSuffix and getRegularString derive their results from that stored string
 * instead. A domain list saved at run time therefore takes precedence over the bundled JSON.
 */
package net.cynefen.ares.framework.config;

import java.util.Arrays;
import java.util.List;

import net.cynefen.ares.framework.mmkv.GMMKV;

public class AppConfig {
    private String feedbackEmail = "feedback@vendor.example";
    private String upgradeDomain = "common.vendor.example";
    private String upgradeHost;
    private String regularString;
    private boolean showContact = false;
    private boolean showIM = false;
    private boolean showDisk = false;
    private boolean showAccountManager = false;
    private boolean doMainStorage = false;
    private boolean showGateway=false;
    /**
     * Bundled suffix list; getSuffix returns it only when GMMKV has no stored domain list.
     */
    private List<String> suffix;
    private List<List<String>> suffix2d;
    private List<List<SettingsItem>> settings;

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public String getUpgradeDomain() {
        return upgradeDomain;
    }

    public void setUpgradeDomain(String upgradeDomain) {
        this.upgradeDomain = upgradeDomain;
    }

    public String getUpgradeHost() {
        return upgradeHost;
    }

    public void setUpgradeHost(String upgradeHost) {
        this.upgradeHost = upgradeHost;
    }

    public boolean isShowContact() {
        return showContact;
    }

    public void setShowContact(boolean showContact) {
        this.showContact = showContact;
    }

    public boolean isShowIM() {
        return showIM;
    }

    public void setShowIM(boolean showIM) {
        this.showIM = showIM;
    }

    public boolean isShowDisk() {
        return showDisk;
    }

    public void setShowDisk(boolean showDisk) {
        this.showDisk = showDisk;
    }

    public boolean isShowAccountManager() {
        return showAccountManager;
    }

    public void setShowAccountManager(boolean showAccountManager) {
        this.showAccountManager = showAccountManager;
    }

    public boolean isDoMainStorage() {
        return doMainStorage;
    }

    public void setDoMainStorage(boolean doMainStorage) {
        this.doMainStorage = doMainStorage;
    }

    public boolean isShowGateway() {
        return showGateway;
    }

    public void setShowGateway(boolean showGateway) {
        this.showGateway = showGateway;
    }

    public List<String> getSuffix() {
        // The stored value is one string of domains joined by '|'. Splitting on the escaped bar
        // turns "aa|bb" into ["aa", "bb"]. Arrays.asList returns a fixed-size list, so callers
        // cannot add or remove entries.
        if (GMMKV.contains(GMMKV.ALL_DOMAIN_LIST)){
            String domains = GMMKV.decodeString(GMMKV.ALL_DOMAIN_LIST);
            return Arrays.asList(domains.split("\\|"));
        }
        return suffix;
    }

    public void setSuffix(List<String> suffix) {
        this.suffix = suffix;
    }

    public List<List<String>> getSuffix2d() {
        return suffix2d;
    }

    public void setSuffix2d(List<List<String>> suffix2d) {
        this.suffix2d = suffix2d;
    }

    public List<List<SettingsItem>> getSettings() {
        return settings;
    }

    public void setSettings(List<List<SettingsItem>> settings) {
        this.settings = settings;
    }
    public String getRegularString() {
        // The stored string goes into the last group unchanged, so its '|' separators act as regex
        // alternation. With "aa|bb" the pattern ends in "(aa|bb)$": a local part, then '@', then
        // optional "label." prefixes, then one listed domain at the end.
        if (GMMKV.contains(GMMKV.ALL_DOMAIN_LIST)){
            String domains = GMMKV.decodeString(GMMKV.ALL_DOMAIN_LIST);
            return "\\w[-\\w.+]*@((\\w+\\.)?)+("+domains+")$";
        }else{
            return regularString;
        }
    }

    public void setRegularString(String regularString) {
        this.regularString = regularString;
    }
}
