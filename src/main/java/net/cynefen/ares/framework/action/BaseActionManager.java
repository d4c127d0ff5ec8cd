/*
 * Lets framework code open screens owned by other modules without depending on them. An app
 * installs a concrete subclass with setInstance, and callers reach it through getInstance. Both
 * accessors are synchronized on the class, and getInstance returns null until setInstance has run.
 * Most methods start the screen themselves, while the Intent-returning variants leave the launch
 * to the caller.
 */
package net.cynefen.ares.framework.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 启动外部activity的抽象方法，
 */
public abstract class BaseActionManager {

    /**
     * Shared request code that lets callers recognise the send-mail result when it comes back.
     */
    public static final int SEND_MAIL_REQUEST_CODE = 64328;

    protected static BaseActionManager mBaseActionManager;

    public static synchronized BaseActionManager getInstance() {
        return BaseActionManager.mBaseActionManager;
    }

    /**
     * Replaces any earlier instance and returns the one just stored, so the call can be used
     * inline.
     */
    public static synchronized BaseActionManager setInstance(BaseActionManager baseActionManager) {
        BaseActionManager.mBaseActionManager = baseActionManager;
        return BaseActionManager.mBaseActionManager;
    }

    abstract public void showSimpleBackForResult(Activity activity, int requestCode,
                                                 String currentFolder);

    /**
     * 跳转到第三方写信界面
     * @param context
     */
    abstract public void actionMailTo(Activity context, String[] array,
                                      String[] array2, String[] array3,
                                      String[] cc,
                                      String sub, String text, String text2,
                                      String[] name);

    /**
     * 跳转到第三方登录界面
     */
    abstract public void actionLoginActivity(Context context,String emailAdd);

    /**
     * 跳转到第三方转发邮件
     * @param context
     */
    abstract public void actionForwardActivity(Context context);

    /**
     * 跳转手势密码验证页面
     * @param context
     */
    abstract public void actionGesturePasswordCheckActivity(Context context);

    /**
     * 跳转到邮件列表主页
     * @param context
     * @param flag
     */
    abstract public void actionMain(Context context, int flag);

    /**
     * 跳转到第三方邮件列表主页
     * @param context
     * @param change
     */
    abstract public void actionMainByPrompt(Context context, boolean change);

    /**
     * Builds and returns an Intent without starting it; the overload below also carries an
     * account.
     */
    abstract public Intent actionNotifyMainForIntent(Context context,
                                                     String uid,
                                                     char openType);

    abstract public Intent actionNotifyMainForIntent(Context context,
                                                     String uid, char openType,
                                                     String account);

    abstract public Intent actionNotifyToWebViewActivityForIntent(Context context,
                                                                  String url,
                                                                  String title);
}
