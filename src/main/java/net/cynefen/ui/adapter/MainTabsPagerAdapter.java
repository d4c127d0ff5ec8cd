/*
 * Pages main-screen tab fragments in an order given as a string of letters, where 'a', 'c' and 's'
 * each create the fragment class of one MainTab value. The list fs and the string order are kept
 * in step: the letter at index i names the fragment at fs index i. The lookups by letter rely on
 * this. updateOrder rebuilds both from a new string and reuses the fragments already held for
 * letters that stay. getItemPosition then reports moved or dropped fragments, so the pager can
 * rebuild its pages after notifyDataSetChanged.
 */
package net.cynefen.ui.adapter;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ui.activity.MainTab;

public class MainTabsPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MainTabsPagerAdapter.class.getSimpleName();

    Handler handler;
    List<Fragment> fs = new ArrayList<>();

    FragmentManager fm;
    /**
     * Letters of the tabs actually created, in page order. It has the same length as fs.
     */
    String order;

    public MainTabsPagerAdapter(FragmentManager fm, String order) {
        super(fm);
        this.fm = fm;
        // Example: "axcs" yields three fragments and order "acs".
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < order.length(); i++) {
            char c = order.charAt(i);
            int before = fs.size();
            try {
                // Any other char is skipped. A tab that fails to instantiate is logged and
                // skipped, and left out of order, so order matches fs.
                if (c == 'a') {
                    fs.add((Fragment) MainTab.MAIL.getClz().newInstance());
                } else if (c == 'c') {
                    fs.add((Fragment) MainTab.CONTACT.getClz().newInstance());
                } else if (c == 's') {
                    fs.add((Fragment) MainTab.SETTING.getClz().newInstance());
                }
            } catch (Exception e) {
                Log.e(TAG, "Add tab failed", e);
            }
            if (fs.size() > before) {
                kept.append(c);
            }
        }
        this.order = kept.toString();
        handler = new Handler();
    }

    /**
     * Uses the same letter-to-class mapping as the constructor. updateOrder calls it for letters
     * that have no fragment yet. It returns null for any other letter or when instantiation
     * throws.
     */
    private Fragment createFragment(char c) {
        try {
            if (c == 'a') {
                return (Fragment) MainTab.MAIL.getClz().newInstance();
            } else if (c == 'c') {
                return (Fragment) MainTab.CONTACT.getClz().newInstance();
            } else if (c == 's') {
                return (Fragment) MainTab.SETTING.getClz().newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, "Add tab failed", e);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return fs.get(position);
    }

    @Override
    public int getCount() {
        return fs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public long getItemId(int position) {
        // Fragment's hashCode is identity-based, so a fragment keeps its id when it moves to
        // another position. FragmentPagerAdapter uses the id to name and find the fragment it
        // attached.
        return fs.get(position).hashCode();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the fragment, it is also removed from its manager. Any
        // exception from that removal is ignored.
        super.destroyItem(container, position, object);
        try {
            ((Fragment) object).getFragmentManager().beginTransaction().remove((Fragment) object).commit();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Matches by reference. A fragment no longer in fs gives POSITION_NONE, so after
     * notifyDataSetChanged the pager drops that page, while a moved fragment gets its new index.
     */
    public int getItemPosition(Object object) {
        Fragment f = (Fragment) object;
        for (int i = 0; i < fs.size(); i++) {
            Fragment tf = fs.get(i);
            if (tf == f)
                return i;
        }
        return FragmentPagerAdapter.POSITION_NONE;
    }

    public void updateOrder(String newOrder) {
        // Fragments are looked up through the old order and fs, so newF must be complete before
        // either field is replaced. A char missing from the old order gets a new fragment.
        List<Fragment> newF = new ArrayList<>();
        StringBuilder kept = new StringBuilder();
        // Example: with order "acs", newOrder "sa" reuses the existing 's' and 'a' fragments and
        // gives order "sa". The 'c' fragment is left out of fs, so getItemPosition returns
        // POSITION_NONE for it. A letter repeated in newOrder maps to the same fragment each time.
        for (int i = 0; i < newOrder.length(); i++) {
            char c = newOrder.charAt(i);
            Fragment f = getFragmentByChar(c);
            if (f == null) {
                f = createFragment(c);
            }
            if (f != null) {
                newF.add(f);
                kept.append(c);
            }
        }
        this.fs = newF;
        this.order = kept.toString();
        this.notifyDataSetChanged();
    }

    /**
     * Index of the first page with the given letter, or -1 when no tab has it.
     */
    public int getFragmentIndexByChar(char c) {
        for (int i = 0; i < this.order.length(); i++) {
            char comp = this.order.charAt(i);
            if (c == comp) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fragment for the first matching letter, or null. Indexing fs by a position in order works
     * only because both have equal length.
     */
    public Fragment getFragmentByChar(char c) {
        for (int i = 0; i < this.order.length(); i++) {
            char comp = this.order.charAt(i);
            if (c == comp) {
                return fs.get(i);
            }
        }
        return null;
    }
}
