/*
 * Settings screen where the user picks automatic, English or Chinese as the app language and
 * applies it. initData reads the stored code into mCurrent and checks the matching radio button.
 * Each radio click goes through switchRadio, which records mSelected and enables the host's right
 * button only while mSelected differs from mCurrent. save stores mSelected, switches the resource
 * locale through the nested Language helpers, relaunches MainActivity in a cleared task and kills
 * the process. setFragmentListener must be called before initData, because switchRadio calls the
 * listener on every selection.
 */
package net.cynefen.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import java.util.Locale;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.listener.FragmentListener;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.MultiLanguageUtil;
import net.cynefen.ares.framework.util.SpUtil;
import net.cynefen.ui.activity.MainActivity;

public class LanguageSettingFragment extends BaseFragment {
    /**
     * Preference keys that switchLanguage blanks out through SpUtil when it is given a null
     * locale.
     */
    static String LOCALE_LANGUAGE = "locale_language";
    static String LOCALE_COUNTRY = "locale_country";
    /**
     * Language choices with the integer codes kept in GlobalPreferences; parse turns a stored code
     * back into a constant, and the nested static helpers apply or read the resource locale.
     */
    public enum Language{
        AUTO(0),
        ENGLISH(1),
        CHINESE(2);

        private int mValue;

        private Language(int value){
            mValue = value;
        }

        private int getValue(){
            return mValue;
        }

        /**
         * Codes outside 0 to 2 fall back to AUTO, so a stored value such as 7 shows as the
         * automatic choice.
         */
        public static Language parse(int value) {
            switch (value){
                case 0:
                    return AUTO;
                case 1:
                    return ENGLISH;
                case 2:
                    return CHINESE;
                default:
                    return AUTO;
            }
        }

        /**
         * Updates the configuration of the context's Resources in place. It then clears both saved
         * locale keys when locale is null, or otherwise hands the locale to
         * MultiLanguageUtil.changeAppLanguage.
         */
        public static void switchLanguage(Context context, Locale locale){
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            android.content.res.Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
            if (locale == null) {
                SpUtil.saveString(LOCALE_LANGUAGE, "");
                SpUtil.saveString(LOCALE_COUNTRY, "");
            } else {
                MultiLanguageUtil.changeAppLanguage(context,locale,true);
            }
        }


        /**
         * True only when the language code of the current app locale equals the automatic language
         * code from GlobalPreferences; the country plays no part in the result.
         */
        public static boolean isSameWithSetting(Context context){
            Locale appLocale=getAppLocale(context);
            String lang=appLocale.getLanguage();
            appLocale.getCountry();
            if(lang.equals(GlobalPreferences.getLanguageAuto()))
            {
                return true;
            }
            return false;
        }

        /**
         * 获取app当前语言
         */
        public static Locale getAppLocale(Context context) {
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            Locale locale;
            // From API 24 the configuration holds a locale list and its first entry is taken;
            // older versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = conf.getLocales().get(0);
            } else {
                locale = conf.locale;
            }

            return locale;
        }
    }


    /**
     * mCurrent is the choice stored when the screen loaded and mSelected is the radio choice not
     * yet saved; both are AUTO until initData runs.
     */
    private Language mCurrent = Language.AUTO;
    private Language mSelected = Language.AUTO;

    @BindView(R.id.radio_auto)
    protected RadioButton mAutoRadio;

    @BindView(R.id.radio_english)
    protected RadioButton mEnglishRadio;

    @BindView(R.id.radio_chinese)
    protected RadioButton mChineseRadio;

    private FragmentListener mFragmentListener;

    Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_language;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {
        int value = GlobalPreferences.getLanguage();
        // switchRadio also sets mSelected to this value, so the save button starts out in its
        // unchanged state.
        mCurrent = Language.parse(value);
        switchRadio(mCurrent);
    }

    @Override
    public void setListener() {

        // Each radio goes through switchRadio, so mSelected and the save button follow the visible
        // check.
        mAutoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRadio(Language.AUTO);
            }
        });
        mEnglishRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRadio(Language.ENGLISH);
            }
        });
        mChineseRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRadio(Language.CHINESE);
            }
        });
    }

    public void setFragmentListener(FragmentListener fragmentListener){
        mFragmentListener = fragmentListener;
    }

    public void save(){
        // The code is written before the process is killed, so initData on the next start reads
        // the new choice.
        GlobalPreferences.setLanguage(mSelected.getValue());
        switch (mSelected){
            case AUTO:
                // AUTO builds a Locale from the language code returned by
                // GlobalPreferences.getLanguageAuto rather than from a fixed constant.
                Language.switchLanguage(getActivity(), new Locale(GlobalPreferences.getLanguageAuto()));
                // NEW_TASK together with CLEAR_TASK drops the existing activity stack, and
                // killProcess then ends this process, so nothing after it in this branch runs.
                MainActivity.actionMain(getActivity(),Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Process.killProcess(Process.myPid());
                break;
            case ENGLISH:
                Language.switchLanguage(getActivity(), Locale.ENGLISH);
                MainActivity.actionMain(getActivity(),Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Process.killProcess(Process.myPid());
                break;
            case CHINESE:
                Language.switchLanguage(getActivity(), Locale.CHINESE);
                MainActivity.actionMain(getActivity(),Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Process.killProcess(Process.myPid());
                break;
            default:
                Language.switchLanguage(getActivity(), new Locale(GlobalPreferences.getLanguageAuto()));
                MainActivity.actionMain(getActivity(),Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Process.killProcess(Process.myPid());
                break;
        }
    }

    private void switchRadio(Language lang){
        switch (lang){
            case AUTO:
                mAutoRadio.setChecked(true);
                mSelected = Language.AUTO;
                break;
            case ENGLISH:
                mEnglishRadio.setChecked(true);
                mSelected = Language.ENGLISH;
                break;
            case CHINESE:
                mChineseRadio.setChecked(true);
                mSelected = Language.CHINESE;
                break;
            default:
                mAutoRadio.setChecked(true);
                mSelected = Language.AUTO;
                break;
        }

        // The first flag is true only while the choice differs from the stored one. For example,
        // stored ENGLISH with CHINESE selected passes true, and picking ENGLISH again passes
        // false.
        if(mSelected != mCurrent){
            mFragmentListener.setRightBtnTitle(true, true, getString(com.pelvora.push.R.string.image_save));
        }else {
            mFragmentListener.setRightBtnTitle(false, true, getString(com.pelvora.push.R.string.image_save));
        }
    }


}
