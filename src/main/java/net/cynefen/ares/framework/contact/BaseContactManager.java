package net.cynefen.ares.framework.contact;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.contact.callback.LoadContactCallback;
import net.cynefen.ares.framework.contact.callback.LoadMemberContactCallback;
import net.cynefen.ares.framework.contact.callback.SearchContactCallback;
import net.cynefen.ares.framework.contact.callback.SendInvitationEmailCallback;

/**
 * Module-independent contact API. The concrete manager comes from a ContactManagerGetter or from
 * setInstance. All static state is read and written under the ContactManagerLock.class monitor.
 */
public abstract class BaseContactManager {
    /**
     * These strings are the Bundle keys shared by the code that puts and the code that reads the
     * extras. Renaming a constant is harmless, but changing its value breaks the pairing.
     */
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_EMAIL = "arg_selected_contact_email"; // Fragment参数
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_TYPE = "arg_selected_contact_TYPE"; // Fragment参数
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_NAME = "arg_selected_contact_NAME"; // Fragment参数
    public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_EMAIL = "result_selected_contact_email"; // onActivityResult返回值
    public static final String BUNLDE_KEY_ARG_SELECTED_GROUP = "arg_selected_group"; // Fragment进入类型参数
    public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_NAME = "result_selected_contact_name"; // onActivityResult返回值
    protected static BaseContactManager sInstance;

    private static ContactManagerGetter sContactManagerGetter;

    /**
     * Replacing the getter does not affect an sInstance that already exists. The new getter is
     * consulted only while sInstance is null.
     */
    public static void setContactManagerGetter(ContactManagerGetter getter) {
        synchronized (ContactManagerLock.class) {
            sContactManagerGetter = getter;
        }
    }

    public static ContactManagerGetter getContactManagerGetter() {
        synchronized (ContactManagerLock.class) {
            return sContactManagerGetter;
        }
    }

    /**
     * 单例模式，获取通讯录管理模块的相关接口，如增删改查联系人
     */
    public static BaseContactManager getInstance() {

        // The getter is called lazily under the lock, so concurrent first calls create only one
        // manager. If no getter is set, this throws NullPointerException. If the getter returns
        // null, it is asked again on the next call.
        synchronized (ContactManagerLock.class) {
            if (sInstance == null) {
                sInstance = sContactManagerGetter.getContactManager();
            }
            return sInstance;
        }
    }

    /**
     * Replaces the instance unconditionally and returns the value just set. Passing null makes the
     * next getInstance ask the getter again.
     */
    public static BaseContactManager setInstance(BaseContactManager contactManager) {
        synchronized (ContactManagerLock.class) {
            sInstance = contactManager;
            return sInstance;
        }

    }

    /**
     * 弹出选择联系人界面
     *
     * @param activity       弹出选择联系人界面的 Activity
     * @param requestCode    请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     */
    public abstract void actionPickContact(Activity activity, int requestCode, String[] selectedEmails);

    /**
     * 弹出选择联系人界面
     *
     * @param activity 弹出选择联系人界面的 Activity
     * @param requestCode                             请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     * @param excludeEmails  当前已添加到抄送、密送中有的用户
     * @param type           类型参数
     */
    public abstract void actionPickContact(Activity activity, int requestCode, String[] selectedEmails, String[] excludeEmails, int type);

    /**
     * 弹出选择联系人界面
     * @param activity       弹出选择联系人界面的 Activity
     * @param requestCode    请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 默认选中的联系人
     * @param excludeEmails  需要排除掉的联系人
     * @param multiSelect    是否是多选
     */
    public abstract void actionPickContact(
            Activity activity,
            int requestCode,
            String[] selectedEmails,
            String[] excludeEmails,
            boolean multiSelect);

    /**
     * 从通讯录中选择联系人
     *
     * @param fragment       弹出选择联系人界面的 Fragment
     * @param requestCode    请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     */
    public abstract void actionPickContact(Fragment fragment, int requestCode, String[] selectedEmails);

    /**
     * 从通讯录中选择联系人
     *
     * @param fragment       弹出选择联系人界面的 Fragment
     * @param requestCode    请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     * @param excludeEmails  需要排除掉的联系人
     */
    public abstract void actionPickContact(Fragment fragment, int requestCode, String[] selectedEmails, String[] excludeEmails);

    /**
     * 弹出选择联系人界面 - 云端通讯录
     *
     * @param activity 弹出选择联系人界面的 Activity
     * @param requestCode                             请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     * @param excludeEmails  需要排除掉的联系人
     * @param multiSelect    是否是多选
     */
    public abstract void actionPickContactByCloud(
            Activity activity, //弹出选择联系人界面的 Activity
            int requestCode, //请求码，Activity.startActivityForResult 使用
            String[] selectedEmails,//当前已选中的联系人列表
            String[] excludeEmails,
            boolean multiSelect);//是否是多选

    /**
     * 弹出选择联系人界面 - 群组
     *
     * @param activity 弹出选择联系人界面的 Activity
     * @param requestCode                             请求码，Activity.startActivityForResult 使用
     * @param selectedEmails 当前已选中的联系人列表
     * @param excludeEmails  需要排除掉的联系人
     * @param multiSelect    是否是多选
     */
    public abstract void actionPickContactByGroup(
            Activity activity, //弹出选择联系人界面的 Activity
            int requestCode, //请求码，Activity.startActivityForResult 使用
            String[] selectedEmails,//当前已选中的联系人列表
            String[] excludeEmails,
            boolean multiSelect);//是否是多选

    public abstract void actionContactInfoPage(Activity activity, String contactEmail);

    public abstract List<BaseContact> loadLocalGroupMemberContacts(List<String> emails, String accountEmail);

    public abstract void loadGroupMemberContacts(List<String> emails, LoadMemberContactCallback callback, String accountEmail);

    public abstract void addContactIfNotExist(String name, String email);

    public abstract void addContactIfNotExist(String name, String email, String accountEmail);

    public abstract void batchInsertContactIgnoreConflict(List<String> names, List<String> emails, String accountEmail);

    public abstract void batchInsertEisContactIgnoreConflict(List<String> names, List<String> emails, String account);

    public abstract void updateContactAvatarHash(String name, String hashStr, String account);

    public abstract void batchUpgradeContactsWeight(List<String> contacts, int weight, String account);

    public abstract void batchUpgradeContactsWeight(List<String> contacts, List<Integer> weights, String account);

    public abstract void upgradeContactWeight(String contact, int weight, String account);

    public abstract BaseContact buildTempContact(String email, String contactNickName);

    public abstract BaseContact buildTempContact(String email);

    /**
     * 搜索通讯录联系人
     * @param keywords         搜索的关键词
     * @param groupFolderFlags 搜索通讯录类型
     */
    public abstract List<BaseContact> searchContact(String keywords, String groupFolderFlags, ContactResultListener listener);

    public abstract List<BaseContact> searchContact(String keywords, String groupFolderFlags);

    /**
     * 搜索通讯录联系人，带有进度回调
     *
     * @param keyword          关键字
     * @param progressInterval 进度回调间隔
     * @param callback         回调
     *  @param account 账号
     */
    public abstract void searchContact(String keyword, int progressInterval, SearchContactCallback callback, String account);

    public abstract void sendInvitationEmail(String eisAccountName, SendInvitationEmailCallback callback);

    public abstract BaseContact getContact(String email, String account);

    public abstract List<BaseContact> getContacts(List<String> emails, String accountEmail);
    /**
     * 搜索通讯录联系人。
     *
     * @param keyword          关键字
     * @param limit 限制返回数量
     * @param accountEmail     账号
     */
    public abstract List<BaseContact> searchContact(String keyword, int limit, String accountEmail, ContactResultListener listener);

    public abstract void loadContact(String contactEmail, LoadContactCallback callback, String accountEmail);

    /**
     * getContactManager runs while holding the ContactManagerLock monitor. Calling getInstance
     * from inside it re-enters that monitor on the same thread, finds sInstance still null and
     * recurses.
     */
    public interface ContactManagerGetter {
        BaseContactManager getContactManager();
    }

    public interface MainPage {
        void showMailTab();
    }

    /**
     * The main page is stored per instance, not statically, so a manager installed through
     * setInstance starts without one. The reference is kept until setMainPage replaces it or
     * clears it with null.
     */
    private MainPage mMainPage;

    public void setMainPage(MainPage mainPage) {
        mMainPage = mainPage;
    }

    /**
     * Does nothing when no main page is registered.
     */
    public void mainPageShowMailTab() {
        if (mMainPage != null) {
            mMainPage.showMailTab();
        }
    }

}
