/*
 * Hosts the calendar views inside one container and switches between day-week, week and month
 * holders when broadcasts ask for it. initData creates the four holder fragments and takes the
 * activity's fragment manager, and initView registers the receiver; showFragment depends on both.
 * onHiddenChanged shows the day-week holder when the fragment becomes visible and the first-data
 * flag is still false. Each switch replaces the container content and passes the chosen holder a
 * start value: today's day code for day and month, or a UTC timestamp string for the week views.
 */
package net.cynefen.caldav.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.mars.xlog.Log;

import java.util.TimeZone;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.caldav.helpers.Formatterutils;
import net.cynefen.lcaldav.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class CaldavMainFragment extends BaseFragment {

    private static final String TAG = "CaldavMainFragment";

    SwipeRefreshLayout swipe_refresh_layout;
    FrameLayout fragments_holder;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager supportFragmentManager;

    public static final String CALDAV_MAIN_FRAGMENT_DAY = "CALDAV_MAIN_FRAGMENT_DAY";
    public static final String CALDAV_MAIN_FRAGMENT_WEEK = "CALDAV_MAIN_FRAGMENT_WEEK";
    public static final String CALDAV_MAIN_FRAGMENT_MONTH = "CALDAV_MAIN_FRAGMENT_MONTH";

    DayWeekFragmentsHolder dayweekFragment;
    DayFragmentsHolder dayFragment;
    WeekFragmentsHolder weekFragment;
    MonthFragmentsHolder monthFragment;
    private boolean isFristData = false;

    /**
     * Registered in initView and unregistered in onDestroy, so it lives for the fragment's
     * lifetime.
     */
    BroadcastReceiver broadcastReceiver = new ChangeBroadcastReceiver();
    Account account;
    AccountManager accountManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentcal_main;
    }

    @Override
    public void initView(View view) {

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        fragments_holder = view.findViewById(R.id.fragments_holder);

        // Turns off the pull-to-refresh gesture; the layout is only used as a wrapper here.
        swipe_refresh_layout.setEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(CALDAV_MAIN_FRAGMENT_DAY);
        filter.addAction(CALDAV_MAIN_FRAGMENT_WEEK);
        filter.addAction(CALDAV_MAIN_FRAGMENT_MONTH);
        // Only senders holding the "net.cynefen.disksend" permission can reach this receiver. It is
        // registered on the activity and unregistered in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, filter, "net.cynefen.disksend", null);

    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the default account on every resume so that an account changed elsewhere is
        // picked up. It also clears the flag, so the next unhide shows the day-week view again.
        accountManager = AccountManager.getInstance(getActivity());
        account = accountManager.getDefaultAccount();
        isFristData = false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible and is still attached to an activity,
        // because showFragment needs a fragment manager.
        if (!hidden) {
            if (getActivity() != null) {
                if (!isFristData) {
                    Log.i(TAG, "onHiddenChanged Lazy load data ----------------");
                    showFragment(dayweekFragment);
                }
            } else {
                Log.i(TAG, "onHiddenChanged Lazy load data ----------------1111111");
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example when initView never ran. The exception is swallowed so that super.onDestroy
        // still runs.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        super.onDestroy();
    }

    @Override
    public void initData() {
        // Fills the holders and the fragment manager; showFragment must not run before this,
        // because its == checks and beginTransaction use these fields.
        accountManager = AccountManager.getInstance(getActivity());
        account = accountManager.getDefaultAccount();
        dayFragment = new DayFragmentsHolder();
        weekFragment = new WeekFragmentsHolder();
        dayweekFragment = new DayWeekFragmentsHolder();
        monthFragment = new MonthFragmentsHolder();
        supportFragmentManager = getActivity().getSupportFragmentManager();
    }

    /**
     * Matches by identity against the four holders created in initData. Any other fragment matches
     * no branch, so nothing is committed.
     */
    private void showFragment(Fragment fragment) {
        fragmentTransaction = supportFragmentManager.beginTransaction();

        if (fragment == dayFragment) {
            Bundle arguments = new Bundle();
            // The day and month holders get the key "day_code" with today's code, while both week
            // holders get "week_start_date_time".
            arguments.putString("day_code", Formatterutils.getTodayCode());
            dayFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.fragments_holder, dayFragment).commit();
        } else if (fragment == dayweekFragment) {
            Bundle arguments = new Bundle();
            arguments.putString("week_start_date_time", getThisDayWeekDateTime());
            dayweekFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.fragments_holder, dayweekFragment).commit();
        } else if (fragment == weekFragment) {
            Bundle arguments = new Bundle();
            arguments.putString("week_start_date_time", getThisWeekDateTime());
            weekFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.fragments_holder, weekFragment).commit();
        } else if (fragment == monthFragment) {
            Bundle arguments = new Bundle();
            arguments.putString("day_code", Formatterutils.getTodayCode());
            monthFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.fragments_holder, monthFragment).commit();
        }
    }

    public class ChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the three constants falls back to the day-week view, the same
            // view shown on unhide.
            if (CALDAV_MAIN_FRAGMENT_DAY.equals(intent.getAction())) {
                showFragment(dayweekFragment);
            } else if (CALDAV_MAIN_FRAGMENT_WEEK.equals(intent.getAction())) {
                showFragment(weekFragment);
            } else if (CALDAV_MAIN_FRAGMENT_MONTH.equals(intent.getAction())) {
                showFragment(monthFragment);
            } else {
                showFragment(dayweekFragment);
            }
        }
    }


    private String getThisDayWeekDateTime() {
        int timeZone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
        DateTime today = new DateTime().withZone(DateTimeZone.UTC);
        // Returns the current instant in UTC in Joda's ISO-8601 toString form, ending in Z.
        return today + "";
    }

    private String getThisWeekDateTime() {
        // The raw offset is converted to whole hours. For example, a +8 h zone gives 8, which is
        // under 10, so the hour is 12; a +10 h zone gives 8.
        int timeZone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60 >= 10 ? 8 : 12;
        // Moves to Monday of the current week in UTC at that hour.
        DateTime today = new DateTime().withZone(DateTimeZone.UTC).withDayOfWeek(DateTimeConstants.MONDAY).withHourOfDay(timeZone).minusDays(0);
        DateTime lastWeek = new DateTime().minusDays(7);
        if (Formatterutils.seconds(lastWeek) > Formatterutils.seconds(today)) {
            today.plusDays(7);
        }
        // The returned string is the current UTC instant, in the same form as
        // getThisDayWeekDateTime.
        return new DateTime().withZone(DateTimeZone.UTC) + "";
    }
}
