/*
 * Lets the user pick email recipients and hands them back to the caller as the activity result.
 * Addresses can be typed into an auto-complete field, picked from its search drop-down, or toggled
 * in an embedded ContactsFragment. Each path resolves them through ContactManager into
 * mSelectedContacts, the one list that every add and remove path changes. After each change,
 * refreshAfterSelectChanged rebuilds the chip row in the FlowLayout and asks the fragment to
 * redraw, so the views follow the list. Segmented radio buttons built from the account's
 * StructEvent items set the static searchType, which the debounced SearchTask reads when it runs.
 */
package com.net.eyou.contactdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.fragment.ContactFregment;
import com.net.eyou.contactdata.ui.fragment.ContactsFragment;
import com.net.eyou.contactdata.ui.interfaces.ContactSelector;
import com.net.eyou.contactdata.util.StringUtil;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.FlowLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the ContactSelector for the fragment, which calls back through selectedContact,
 * unselectContact, toggleSelect and selectContacts; pagerOnSelected keeps the segmented header in
 * step with the fragment's pager.
 */
public class ChooseContactActivity extends BaseSwipeBackActivity implements ContactSelector,
    ContactFregment.SelectCallackListener, ContactsFragment.ViewPagerOnSelectedListener {
  /**
   * The email and name argument arrays are read as parallel arrays, so index i of the names
   * belongs to index i of the emails.
   */
  public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_EMAIL =
      "arg_selected_contact_email";
  public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_NAME =
      "arg_selected_contact_NAME";

  public static final String BUNLDE_KEY_ARG_SELECTED_GROUP = "arg_selected_group";

  /**
   * Result extras written by the confirm button; both arrays are built from mSelectedContacts in
   * the same order, so index i pairs an email with its display name.
   */
  public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_EMAIL =
      "result_selected_contact_email";
  public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_NAME =
      "result_selected_contact_name";
  private static String TAG = "ChooseContactActivity";
  private FlowLayout mFlowLayout;
  private AutoCompleteTextView mInputEmailEditText;
  private Toolbar toolbar;
  private TextView sureTextView;

  private ContactsFragment mFrequentContactFragment;
  /**
   * Holds the selection; each add path checks getSelectedMail first, so entries stay unique by
   * email.
   */
  private List<ContactInfoWrapper> mSelectedContacts = new ArrayList<ContactInfoWrapper>();
  private ContactManager contactManager;

  private ContactSearchResultAdapter searchResultAdapter;
  private Account account;
  private AccountManager accountManager;
  private SegmentedGroup chooseTitle;
  /**
   * Copy of the account's items; their order gives each radio button the position that
   * initRadioGroup counts with i.
   */
  private List<StructEvent> items = new ArrayList<StructEvent>();

  // Handler main.
  Handler mHandler = new Handler();

  /**
   * A single reused instance, so that removeCallbacks can cancel the pending debounced run before
   * a new one is posted.
   */
  SearchTask mSearchTask = new SearchTask();
  private String keyWord;// 輸入關鍵詞
  // 搜索類型：0=global，1=domain，2=其他
  private static int searchType;

  /**
   * A value above zero locks the pre-selected addresses: the delete key and chip taps refuse to
   * remove them and show a toast instead. It stays 0 when the extra is absent.
   */
  private int mFlag;

  private List<String> preSelectMails = new ArrayList<String>();

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The account is loaded before any view setup, because initRadioGroup, fillPreSelected and
    // initListener all read it.
    contactManager = ContactManager.getInstance();
    accountManager = AccountManager.getInstance(this);
    account = accountManager.getDefaultAccount();
    setContentView(R.layout.activity_choose_contact);
    setSwipeBack();
    mFlowLayout = findViewById(R.id.flowlayout_choose);
    mInputEmailEditText = findViewById(R.id.edittext_input_email);
    sureTextView = findViewById(R.id.sure_tv);
    chooseTitle = findViewById(R.id.toolbar_contact);

    mFrequentContactFragment = new ContactsFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("contact_selectable", true);
    mFrequentContactFragment.setArguments(bundle);
    getSupportFragmentManager().beginTransaction().add(R.id.container_fl, mFrequentContactFragment)
        .commit();
    getSupportFragmentManager().beginTransaction().show(mFrequentContactFragment).commit();
    // Runs the add and show right away, so the fragment is already in place when initRadioGroup
    // and fillPreSelected call into it below.
    getSupportFragmentManager().executePendingTransactions();
    toolbar = findViewById(R.id.toolbar);

    mFlowLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mInputEmailEditText.requestFocus();
        SystemTool.showKeyboard(ChooseContactActivity.this, mInputEmailEditText);
      }
    });

    // The account's items are copied only when the list is non-empty; with none, no radio buttons
    // are built and searchType keeps its current static value.
    if (account.getItems() != null && account.getItems().size() > 0) {
      items.addAll(account.getItems());
    }
    initRadioGroup();

    fillPreSelected();

    highLightInputHint();

    initListener();

    SystemTool.hideKeyBoard(this);
  }

  @Override protected void onPause() {
    super.onPause();
    SystemTool.hideKeyBoard(this);
  }

  @Override protected void onResume() {
    super.onResume();
    hideKeyboard();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Drops a search still waiting in the handler, so none starts after the activity is gone.
    mHandler.removeCallbacks(mSearchTask);
    Log.e(TAG, "onDestroy======");
  }

  /**
   * Adds one button per item in list order and checks the default one. Example: with three items
   * where the second has is_default 1, i is 1 at that point, so id 999993 + 1 is checked and
   * searchType is taken from that item.
   */
  private void initRadioGroup() {
    int i = 0;
    for (StructEvent structEvent : items) {

      addButton(chooseTitle, structEvent);
      if (structEvent.getIs_default() == 1) {
        chooseTitle.check(999993 + i);
        setSearchType(structEvent);
      }
      i++;
    }

    // Attached after the loop, so the default check above does not fire it. A later change resets
    // the scope and clears the input. The cleared keyword makes afterTextChanged cancel any
    // pending search. The fragment is then given the chosen item's id.
    chooseTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton checkedRadioButton = findViewById(group.getCheckedRadioButtonId());

        // The checked button's tag is the StructEvent stored on it in addButton.
        StructEvent disabledDomains = (StructEvent) checkedRadioButton.getTag();
        setSearchType(disabledDomains);
        mInputEmailEditText.setText("");
        mFrequentContactFragment.radioGroupClicked(disabledDomains.getId());
      }
    });
  }

  /**
   * Each button carries its StructEvent as its tag and gets the item id plus 999993 as its id, the
   * id that any check call must use; the first setText is replaced at once by the item's name.
   */
  private void addButton(SegmentedGroup mSegmentedGroup, StructEvent structEvent) {
    RadioButton checkbox;
    checkbox = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
    checkbox.setText("Button " + (mSegmentedGroup.getChildCount() + 1));
    checkbox.setText(structEvent.getName());
    checkbox.setTextSize(17);
    checkbox.setTag(structEvent);
    checkbox.setId(structEvent.getId() + 999993);
    mSegmentedGroup.addView(checkbox);
    // Restyles the segmented group after each addition so the new button takes part in its
    // background.
    mSegmentedGroup.updateBackground();
  }

  /**
   * Writes search hits to local storage under the current account's email, passing emails and
   * display names as parallel lists; an empty list skips the call.
   */
  private void saveContactData(List<BaseContact> list) {

    if (list.size() > 0) {
      BaseContactManager contactManager = BaseContactManager.getInstance();

      List<String> emails = new ArrayList<>();
      List<String> names = new ArrayList<>();
      for (BaseContact baseContact : list) {
        emails.add(baseContact.getEmail());
        names.add(baseContact.getDisplayName());
      }

      contactManager.batchInsertEisContactIgnoreConflict(emails, names, account.getEmail());
    }
  }

  /**
   * Each pre-selected pair goes through selectedContact(email, name), which builds a temporary
   * contact when lookup finds none. The names array is read at each email's index, so it must be
   * at least as long as the emails array.
   */
  private void fillPreSelected() {
    String[] preSelected = this.getIntent().getStringArrayExtra(BUNLDE_KEY_ARG_SELECTED_CONTACT_EMAIL);
    String[] preSelect_name = this.getIntent().getStringArrayExtra(BUNLDE_KEY_ARG_SELECTED_CONTACT_NAME);


    mFlag = this.getIntent().getIntExtra(BUNLDE_KEY_ARG_SELECTED_GROUP, 0);
    if (preSelected != null && preSelected.length > 0) {
      for( int i = 0; i < preSelected.length; i++ ){
        preSelectMails.add(preSelected[i]);
        selectedContact(preSelected[i],preSelect_name[i]);
      }
    }

    // The fragment is given the same pre-selected list and mFlag.
    if (mFrequentContactFragment != null) {
      mFrequentContactFragment.initPreSelectMails(
          preSelectMails, mFlag);
    }
  }

    private void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // examInvalidInput also adds a valid address still typed in the field before the
                // result is built, so that text is included; on any failure the activity stays
                // open.
                if (!examInvalidInput()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(BUNLDE_KEY_RESULT_SELECTED_CONTACT_EMAIL, toSelectedContactsEmail());
                data.putExtra(BUNLDE_KEY_RESULT_SELECTED_CONTACT_NAME, toSelectedContactsName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        searchResultAdapter = new ContactSearchResultAdapter(this, account.getEmail());
        mInputEmailEditText.setAdapter(searchResultAdapter);
        mInputEmailEditText.setDropDownAnchor(R.id.edittext_input_email);

        mInputEmailEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A drop-down pick is added with its display name, so the chip shows that name even
        // without a local match.
        BaseContact contact = (BaseContact) searchResultAdapter.getItem(position);
        selectedContact(contact.getEmail(), contact.getDisplayName());
      }
    });

        mInputEmailEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Enter or space with a valid address in the field adds it as a chip; an
                        // invalid one falls through with a toast from isRightMailFormat.
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SPACE: {
                            String mail = mInputEmailEditText.getEditableText().toString().trim();
                            if (isRightMailFormat(mail)) {
                                selectedContact(mail);
                                mInputEmailEditText.requestFocus();

                                // Consuming the key keeps the space or newline out of the field
                                // that selectedContacts has just cleared.
                                return true;
                            }
                            break;
                        }
                        // Delete on an empty field removes the last chip. The index is childCount
                        // - 2 because the input is the last child. Example: two chips plus the
                        // input give 3 children, so index 1 is the second chip; with only the
                        // input, index -1 means nothing happens.
                        case KeyEvent.KEYCODE_DEL: {
                            if (mInputEmailEditText.length() == 0) {
                                int index = mFlowLayout.getChildCount() - 2;
                                if (index >= 0) {
                                    TextView tx =
                                            (TextView) mFlowLayout.getChildAt(index)
                                                    .findViewById(R.id.button_selected_contact_name);
                                    // The chip's tag holds its email, set in refreshFlowlayout.
                                    String mail = (String) tx.getTag();

                                    if (mFlag > 0) {
                                        if (preSelectMails != null && preSelectMails.contains(mail)) {
                                            ToastUtil.showToast(ChooseContactActivity.this,
                                                    getString(R.string.mc_contact_contact_already_exist_not_modify));
                                        } else {
                                            unselectContact(mail);
                                        }
                                    } else {
                                        unselectContact(mail);
                                    }

                                    return true;
                                }
                            }
                            break;
                        }
                    }
                }
                return false;
            }
        });

        mInputEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
        // Covers the keyboard's action buttons as well as a raw enter code passed as the action
        // id, committing a valid address the same way the key listener does.
        if (actionId == EditorInfo.IME_ACTION_NEXT
            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_GO
            || actionId == KeyEvent.KEYCODE_ENTER) {
          String mail = mInputEmailEditText.getEditableText().toString().trim();
          if (isRightMailFormat(mail)) {
            mInputEmailEditText.requestFocus();
            selectedContact(mail);
            return true;
          }
        }
        return false;
      }
    });

        mInputEmailEditText.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contact = s.toString();
                if (contact != null && contact.trim().length() > 0) {
                    if (contact.endsWith(",") || contact.endsWith(";") || contact.endsWith(" ") || contact.endsWith("\n")) {
                        String mail = null;
                        if (contact.contains(",")) {
                            mail = contact.substring(0, contact.indexOf(","));
                        } else if (contact.contains(";")) {
                            mail = contact.substring(0, contact.indexOf(";"));
                        } else if (contact.contains(" ")) {
                            mail = contact.substring(0, contact.indexOf(" "));
                        } else if (contact.contains("\n")) {
                            mail = contact.substring(0, contact.indexOf("\n"));
                        }
                        // An invalid part gets a toast from isRightMailFormat and stays in the
                        // field.
                        if (isRightMailFormat(mail)) {
                            mInputEmailEditText.requestFocus();
                            selectedContact(mail);
                        }
                    }
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable editable) {
                keyWord = mInputEmailEditText.getText().toString().trim();
                // Searches only when the account has the contact module and the keyword is not
                // blank. Any pending task is cancelled on every change, and the in-flight request
                // tagged 10011 before scheduling, so a new search runs only 500 ms after the last
                // keystroke.
                mHandler.removeCallbacks(mSearchTask);
                if (account.getIsContactModule() && keyWord.length() > 0) {

                    Log.e("afterTextChanged======", keyWord);

                    OkHttpUtils.getInstance().cancelTag(10011);
                    mHandler.postDelayed(mSearchTask, 500);

                    // Enables the confirm button once a non-blank keyword is typed;
                    // updateCompleteButton only ever enables it.
                    updateCompleteButton();
                }
            }
        });
    }

    /**
     * Searches with the keyword and scope current when it runs. A non-empty result replaces the
     * drop-down's matches and is saved locally. A null or empty result leaves the previous matches
     * in place.
     */
    class SearchTask implements Runnable {

        @Override public void run() {
            contactManager.searchContact(keyWord, searchType, account.getEmail(),
                    new ContactResultListener() {

                        @Override public void getResult(List<BaseContact> list) {
                            Log.e("searchContact======", (list == null ? 0 : list.size()) + "");
                            if (list != null && list.size() > 0) {
                                searchResultAdapter.setMatchedContacts(list);
                                saveContactData(list);
                            }
                        }
                    });
        }
    }

    /**
     * Returns whether confirming may go on. With an empty field, it passes only if a chip exists;
     * childCount - 1 leaves out the input field. Otherwise the raw, untrimmed text must be a valid
     * address.
     */
    private boolean examInvalidInput() {
    String mail = mInputEmailEditText.getEditableText().toString();
    if (mail.equals("")) {
      if (mFlowLayout.getChildCount() - 1 > 0) {

        return true;
      } else {
        ToastUtil.showToast(ChooseContactActivity.this, "请至少添加一个联系人");
        return false;
      }
    }
    if (!isRightMailFormat(mail)) {
      return false;
    }

    List<String> temp = new ArrayList<>();
    temp.add(mail);

    // The typed address must resolve to a known contact. If so, it is added like in
    // selectedContacts, skipping ones already chosen, and the field is cleared. If not, a toast
    // asks to remove the invalid contact and confirming stops.
    List<ContactInfoWrapper> list = contactManager.getContacts(temp,account);


    if(list != null && list.size() != 0){
      mInputEmailEditText.setText("");
      Set<String> selectedMail = getSelectedMail();
      for (ContactInfoWrapper contact : list) {

        if (!selectedMail.contains(contact.getEmail())) {

          mSelectedContacts.add(contact);

        }
      }
      refreshAfterSelectChanged();
      return true;

    }else{
      ToastUtil.showToast(ChooseContactActivity.this, "请删除无效联系人");
      return false;


    }
  }

  @Override public void pagerOnSelected(int position) {
    // Uses the same 999993 offset that addButton adds to item ids, with the pager position in
    // place of an id.
    chooseTitle.check(999993 + position);
  }

  /**
   * Builds a new set on each call, so every membership check costs a pass over the selection.
   */
  @Override public Set<String> getSelectedMail() {
    Set<String> selectMail = new HashSet<String>();
    for (ContactInfoWrapper contact : mSelectedContacts) {
      selectMail.add(contact.getEmail());
    }
    return selectMail;
  }

  /**
   * Reconciles chips with mSelectedContacts in two passes. The first removes chips whose email is
   * no longer selected; i-- keeps the loop on the child that shifted into the removed slot. The
   * second inflates chips only for contacts that are not shown yet.
   */
  private void refreshFlowlayout() {
    Set<String> selectedAddress = new HashSet<String>();
    Set<String> selectedMail = getSelectedMail();
    for (int i = 0; i < mFlowLayout.getChildCount() - 1; i++) { // 最后一个是Edittext
      TextView tx =
          (TextView) mFlowLayout.getChildAt(i).findViewById(R.id.button_selected_contact_name);
      String address = (String) tx.getTag();
      if (selectedMail.contains(address)) {
        selectedAddress.add(address);
      } else {
        mFlowLayout.removeViewAt(i);
        i--;
      }
    }

    for (final ContactInfoWrapper contact : mSelectedContacts) {
      if (selectedAddress.contains(contact.getEmail())) {
        continue;
      }
      ViewGroup vg =
          (ViewGroup) this.getLayoutInflater().inflate(R.layout.address_view_btn, mFlowLayout,
              false);
      final TextView mailBtn = vg.findViewById(R.id.button_selected_contact_name);
      mailBtn.setText(contact.getShowName());
      mailBtn.setTag(contact.getEmail());
      // With mFlag above zero, a tap on a pre-selected chip shows a toast instead of removing it;
      // otherwise a tap unselects that contact.
      mailBtn.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          String tag = (String) mailBtn.getTag();
          if (mFlag > 0) {
            if (!preSelectMails.contains(tag)) {
              unselectContact(contact.getEmail());
            } else {
              ToastUtil.showToast(ChooseContactActivity.this,
                  getString(R.string.mc_contact_contact_already_exist_not_modify));
            }
          } else {
            unselectContact(contact.getEmail());
          }
        }
      });
      // Inserted just before the last child, so the input field stays at the end of the row.
      mFlowLayout.addView(vg, mFlowLayout.getChildCount() - 1);
    }
    updateInputHint();
    updateCompleteButton();
  }

  private void updateInputHint() {
    if (mSelectedContacts.size() > 0) {
      mInputEmailEditText.setHint("");
    } else {
      highLightInputHint();
    }
  }

  /**
   * Only turns the button on, once there is non-blank text or a selected contact; no path here
   * turns it off.
   */
  private void updateCompleteButton() {
    if (!StringUtils.isBlank(mInputEmailEditText.getEditableText().toString())
        || mSelectedContacts.size() > 0) {
      sureTextView.setEnabled(true);
      sureTextView.setText("确定");
    }
  }

  /**
   * On failure this also shows a toast: one about a bad address for non-empty text, and one asking
   * for at least one contact for null or empty text. Callers only need the boolean.
   */
  private boolean isRightMailFormat(String mail) {
    if (StringUtil.isValidEmailAddress(mail)) {
      return true;
    } else {
      if (!StringUtils.isEmpty(mail)) {
        ToastUtil.showToast(ChooseContactActivity.this, "请输入正确的邮箱地址");
      } else {
        ToastUtil.showToast(ChooseContactActivity.this, "请至少添加一个联系人");
      }
      return false;
    }
  }

  /**
   * Restores the tip text as the hint; updateInputHint calls it when the selection becomes empty.
   */
  private void highLightInputHint() {
    String hintString = getResources().getString(R.string.message_compose_edittext_tips);
    SpannableString ss = new SpannableString(hintString);
    mInputEmailEditText.setHint(ss);
  }

  /**
   * Wraps one address in a list so it shares the lookup and refresh in selectedContacts.
   */
  @Override public void selectedContact(String contact) {
    List<String> contacts = new ArrayList<>();
    contacts.add(contact);
    selectedContacts(contacts);
  }

  @Override
  public void unselectContact(String contact) {
    List<String> contacts = new ArrayList<>();
    contacts.add(contact);
    unselectContacts(contacts);
  }

  /**
   * A null lookup result counts as empty but still clears the field and refreshes. An empty
   * non-null result means nothing resolved: it shows a toast and returns with the field untouched.
   * Resolved contacts whose email is already selected are skipped.
   */
  @Override
  public void selectedContacts(List<String> contacts) {
    long startTime = System.currentTimeMillis();
    List<ContactInfoWrapper> list = contactManager.getContacts(contacts,account);
    if (list == null) {
      list = new ArrayList<>();
    }else if(list.size() == 0){
      ToastUtil.showToast(ChooseContactActivity.this, "请删除无效联系人");
      return;
    }
    mInputEmailEditText.setText("");
    Set<String> selectedMail = getSelectedMail();
    for (ContactInfoWrapper contact : list) {
      if (!selectedMail.contains(contact.getEmail())) {
        mSelectedContacts.add(contact);
      }
    }
    Log.d("xxx", "selectedContacts time = " + (System.currentTimeMillis() - startTime));
    refreshAfterSelectChanged();
  }

  /**
   * Matches by exact, case-sensitive equals on the email; a null or empty list gives false.
   */
  private boolean inContactList(String contact, List<ContactInfoWrapper> list) {
    if (list != null && list.size() > 0) {
      for (ContactInfoWrapper wrapper : list) {
        if (wrapper.getEmail().equals(contact)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes every entry with a matching email, not just the first; i-- after each removal keeps
   * the index on the element that moved into that slot.
   */
  @Override
  public void unselectContacts(List<String> contacts) {
    long startTime = System.currentTimeMillis();
    for (String contact : contacts) {
      for (int i = 0; i < mSelectedContacts.size(); i++) {
        if (mSelectedContacts.get(i).getEmail().equals(contact)) {
          mSelectedContacts.remove(i);
          i--;
        }
      }
    }
    Log.d("xxx", "unselectContacts time = " + (System.currentTimeMillis() - startTime));
    refreshAfterSelectChanged();
  }

  @Override
  public void selectedContact(String contact, String name) {
    List<String> contacts = new ArrayList<>();
    contacts.add(contact);
    selectedContacts(contacts, name);
  }

  /**
   * Unlike the one-argument form, any address that getContacts does not return becomes a temporary
   * contact built from it and the given name, so no toast is shown. The one name is used for every
   * unresolved address in the list.
   */
  @Override
  public void selectedContacts(List<String> contacts, String name) {
    long startTime = System.currentTimeMillis();
    List<ContactInfoWrapper> list = contactManager.getContacts(contacts,account);
    if (list == null) {
      list = new ArrayList<>();
    }
    for (String contact : contacts) {
      if(!inContactList(contact,list)){
        ContactInfoWrapper contactInfoWrapper = ContactInfoWrapper.buildTempContact(contact,name);
        list.add(contactInfoWrapper);
      }
    }

    Set<String> selectedMail = getSelectedMail();
    for (ContactInfoWrapper contact : list) {
      if (!selectedMail.contains(contact.getEmail())) {
        mSelectedContacts.add(contact);
      }
    }
    Log.d("xxx", "selectedContacts time = " + (System.currentTimeMillis() - startTime));
    refreshAfterSelectChanged();
  }

  /**
   * Returns the live list, so a caller that changes it changes the selection without the chip row
   * or fragment being refreshed.
   */
  @Override
  public List<ContactInfoWrapper> getSelectedContacts() {
    return mSelectedContacts;
  }

  /**
   * Empty selection gives an empty array; order follows the order contacts were added.
   */
  public String[] toSelectedContactsEmail() {
    String[] results = new String[mSelectedContacts.size()];
    for (int i = 0; i < mSelectedContacts.size(); i++) {
      results[i] = mSelectedContacts.get(i).getEmail();
    }
    return results;
  }

  private String[] toSelectedContactsName() {
    String[] results = new String[mSelectedContacts.size()];
    for (int i = 0; i < mSelectedContacts.size(); i++) {
      results[i] = mSelectedContacts.get(i).getDisplayName();
    }
    return results;
  }

  /**
   * Toggles on the email: an address that is not selected is added, and a selected one is removed.
   */
  @Override public void toggleSelect(String address) {
    if (!getSelectedMail().contains(address)) {
      selectedContact(address);
    } else {
      unselectContact(address);
    }
  }

  @Override public void toggleSelect(String address,String name) {
    if (!getSelectedMail().contains(address)) {
      selectedContact(address, name);
    } else {
      unselectContact(address);
    }
  }

  /**
   * The chip row is rebuilt before the fragment redraws, and the fragment call is skipped while it
   * is null.
   */
  private void refreshAfterSelectChanged() {
    refreshFlowlayout();
    if (mFrequentContactFragment != null) {
      mFrequentContactFragment.refreshView();
    }
  }

  /**
   * 隐藏软键盘
   */
  public void hideKeyboard() {
    SystemTool.hideKeyBoard(this);
  }

  /**
   * Follows the entity's own selected flag, adding it with getRn as the display name or removing
   * it by email.
   */
  @Override
  public void selectContacts(UserEntity contact) {
    if (contact.isSelected()) {
      selectedContact(contact.getEmail(),contact.getRn());
    } else {
      unselectContact(contact.getEmail());
    }
  }

  public int getSearchType() {
    return searchType;
  }

  /**
   * Any type other than the two checked strings maps to 2; the value goes to the static field, so
   * the next SearchTask run uses it.
   */
  public void setSearchType(StructEvent structEvent) {
    if(structEvent.getType().equals("global")) {
      searchType = 0;
    }else if(structEvent.getType().equals("domain")){
      searchType = 1;
    }else{
      searchType = 2;
    }
  }
}
