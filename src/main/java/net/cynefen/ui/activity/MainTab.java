/*
 * Lists the main screen's tabs. Each tab pairs a layout resource, the fragment class it shows and
 * a one-character tag. charTagToTab maps a tag back to its tab, and getTitle reads the tab's name
 * from the application's string resources.
 */
package net.cynefen.ui.activity;

import cnpc.com.cn.umail.R;

import com.net.eyou.contactdata.ui.fragment.ContactsListFragment;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.caldav.ui.fragment.CaldavMainFragment;
import net.cynefen.ecloud.ui.fragment.HomeFragment;
import net.cynefen.ui.fragment.SettingFragment;

public enum MainTab {
    MAIL(R.layout.layout_mail, MailListFragment.class, 'a'),
    CONTACT(R.layout.layout_contact, ContactsListFragment.class, 'c'),
    DISK(R.layout.layout_disk, HomeFragment.class, 'd'),
    SETTING(R.layout.layout_setting, SettingFragment.class, 's'),
    CALDAV(R.layout.layout_caldav, CaldavMainFragment.class, 'l');

    private Class<?> clz;
    private int resLayout;
    private char tag;

    /**
     * Scans all constants in declaration order. For example, 'l' gives CALDAV, and a tag no
     * constant carries, such as 'x', gives null, which callers must handle.
     */
    public static MainTab charTagToTab(char tag) {
        for (MainTab tab : MainTab.values()) {
            if (tab.getTag() == tag) {
                return tab;
            }
        }
        return null;
    }

    /**
     * These constants repeat the tags passed to the enum constants above, so the two must be kept
     * in step when a tag changes.
     */
    public static final char MailTAG = 'a';
    public static final char ContactTAG = 'c';
    public static final char DiskTAG = 'd';
    public static final char SettingTAG = 's';
    public static final char CaldavTAG = 'l';

    MainTab(int resLayout, Class<?> clz, char tag) {
        setResLayout(resLayout);
        setClz(clz);
        this.tag = tag;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Enum constants exist once per process, so any setter here changes the tab for every user of
     * it. A changed tag also changes what charTagToTab finds.
     */
    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getResLayout() {
        return resLayout;
    }

    public void setResLayout(int resLayout) {
        this.resLayout = resLayout;
    }

    /**
     * Every declared constant has a case, so the trailing empty string is not reached. The title
     * needs the application instance to exist.
     */
    public String getTitle() {
        switch (this) {
            case MAIL:
                return MailChatApplication.getInstance().getString(R.string.main_tab_name_mail);
            case CONTACT:
                return MailChatApplication.getInstance().getString(R.string.main_tab_name_contact);
            case DISK:
                return MailChatApplication.getInstance().getString(R.string.main_tab_name_disk);
            case SETTING:
                return MailChatApplication.getInstance().getString(R.string.main_tab_name_setting);
            case CALDAV:
                return MailChatApplication.getInstance().getString(R.string.main_tab_name_cal);
        }
        return "";
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
        this.tag = tag;
    }
}
