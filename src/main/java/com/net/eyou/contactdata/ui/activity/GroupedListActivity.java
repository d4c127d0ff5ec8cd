/*
 * Shows one ContactsFragment below a segmented bar of radio buttons, one for each item of the
 * default account. Each button carries its StructEvent as its tag and has an id equal to the item
 * id plus 999993. Checking a button stores the item's type as the search type and passes the item
 * id to the fragment. The fragment reports page changes back through pagerOnSelected, which checks
 * the matching button. The search icon opens SearchContactActivity with the current type.
 */
package com.net.eyou.contactdata.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.ui.fragment.ContactsFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.SystemTool;

public class GroupedListActivity extends BaseSwipeBackActivity implements ContactsFragment.ViewPagerOnSelectedListener {

    ImageView im_cnpccontact_finish;
    private SegmentedGroup chooseTitle;
    ImageView cnpccontact_add;
    FrameLayout container_fl_cnpccontact;

    ContactsFragment mFrequentContactFragment;

    /**
     * Static, so it is shared by all instances and is written only by setSearchType; it stays null
     * if no item is checked.
     */
    private static String searchType;          //区分搜索类型

    private Account account;
    private AccountManager accountManager;

    private List<StructEvent> items = new ArrayList<>();

    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, GroupedListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = AccountManager.getInstance(this);
        account = accountManager.getDefaultAccount();

        setContentView(R.layout.activity_grouplist);
        //返回按钮后退
        im_cnpccontact_finish = findViewById(R.id.im_finish);

        // title Groups控件
        chooseTitle = findViewById(R.id.toolbar_contact);
        //搜索按钮
        cnpccontact_add = findViewById(R.id.contactlist_search);

        //联系人列表容器
        container_fl_cnpccontact = findViewById(R.id.container_fl);
        // The fragment is added and shown, then executePendingTransactions forces both commits to
        // run now, so the fragment exists before the radio listener can call it.
        mFrequentContactFragment = new ContactsFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container_fl, mFrequentContactFragment).commit();
        getSupportFragmentManager().beginTransaction().show(mFrequentContactFragment).commit();
        getSupportFragmentManager().executePendingTransactions();

        // Copies the account's items only when the list is non-null and non-empty; otherwise the
        // bar gets no buttons.
        if(account.getItems() != null && account.getItems().size() > 0)items.addAll(account.getItems());

        initRadioGroup();
        initListener();
        SystemTool.hideKeyBoard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemTool.hideKeyBoard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initRadioGroup() {
        int i = 0;
        for (StructEvent item : items) {
            addButton(chooseTitle, item);
            if(item.getIs_default() == 1) {
                // The default item is checked by position, as 999993 plus its index in items. The
                // listener is not set yet, so the fragment is not notified here and the search
                // type is set directly.
                chooseTitle.check(999993+i);
                setSearchType(item);
            }
            i++;
        }
        chooseTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // The checked button is found by id, and its tag is read back as the StructEvent
                // that addButton stored on it.
                RadioButton rb = findViewById(radioGroup.getCheckedRadioButtonId());
                StructEvent struct = (StructEvent) rb.getTag();
                setSearchType(struct);
                mFrequentContactFragment.radioGroupClicked(struct.getId());
            }
        });
    }

    private void addButton(SegmentedGroup group, StructEvent item) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        rb.setText("Button " + (group.getChildCount() + 1));
        rb.setText(item.getName());
        rb.setTextSize(17f);
        rb.setTag(item);
        // The offset keeps these ids apart from the layout's own ids; for example, item id 2 gives
        // 999995.
        rb.setId(item.getId()+999993);
        group.addView(rb);
        group.updateBackground();
    }

    private void initListener() {
        im_cnpccontact_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //搜索按钮点击事件
        cnpccontact_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchContactActivity.actionSearchContact(GroupedListActivity.this, searchType);
            }
        });
    }

    @Override
    public void pagerOnSelected(int position) {
        // Maps a page index to a button id, for example page 1 gives 1000000 (999993 + 1).
        // Checking the button fires the listener above, which updates the search type and tells
        // the fragment.
        chooseTitle.check(position + 999993);
    }

    public String getSearchType() {
        return searchType;
    }

    public static void setSearchType(StructEvent event) {
        searchType = event.getType();
    }

}
