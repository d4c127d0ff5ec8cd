/*
 * Folder picker started for a result: the caller passes the folder the mail is in now, and a tap
 * returns the chosen folder's id in the result intent. onCreate sets up the list and its click
 * handler, then loadFolder fetches the default account's folders through MailManager. On success,
 * folders whose path is "Notice" are removed and the rest go to the adapter; on failure the error
 * message is shown as a toast. filterFolder can also drop the origin folder and the outbox and
 * switch between the list and the empty-state view.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.adapter.SelectFolderAdapter;

public class SelectFolderActivity extends BaseSwipeBackActivity {

  /**
   * Result extra holding the chosen folder's id as a long.
   */
  public static final String EXTRA_KEY_SELECTED_FOLDER = "selected_folder";
  /**
   * Launch extra holding the id of the folder the mail is in now.
   */
  public static final String EXTRA_ARG_KEY_ORIGIN_FOLDER = "origin_folder";

  private AccountManager mAccountManager;
  /**
   * Id of the folder the mail is in now; -1 when the launch intent lacks the extra.
   */
  private long mOriginFolderId;
  private Toolbar mToolbar;
  private ListView mFolderListView;
  private SelectFolderAdapter mFolderAdapter;
  private MailManager mMailMgr;
  private MailAccount mMailAccount;

  private RelativeLayout noFolderRl;

  /**
   * Six system folder types: sent, spam, inbox, draft, outbox and trash.
   */
  private static Set<MailFolder.Type> sExcludeFolderType = new HashSet<>();
  /**
   * Same as sExcludeFolderType minus SENT and INBOX.
   */
  private static Set<MailFolder.Type> sExcludeFolderTypeOther;
  static {
    sExcludeFolderType.add(MailFolder.Type.SENT);
    sExcludeFolderType.add(MailFolder.Type.SPAM);
    sExcludeFolderType.add(MailFolder.Type.INBOX);

    sExcludeFolderType.add(MailFolder.Type.DRAFT);
    sExcludeFolderType.add(MailFolder.Type.OUTBOX);
    sExcludeFolderType.add(MailFolder.Type.TRASH);
    sExcludeFolderTypeOther = new HashSet<>();
    sExcludeFolderTypeOther.add(MailFolder.Type.SPAM);
    sExcludeFolderTypeOther.add(MailFolder.Type.DRAFT);
    sExcludeFolderTypeOther.add(MailFolder.Type.OUTBOX);
    sExcludeFolderTypeOther.add(MailFolder.Type.TRASH);
  }


  /**
   * The caller receives the chosen folder id in onActivityResult under requestCode, or no
   * RESULT_OK if the user backs out.
   */
  public static void actionSelectFolder(Activity activity, int requestCode, long originFolderId) {
    Intent intent = new Intent(activity, SelectFolderActivity.class);
    intent.putExtra(EXTRA_ARG_KEY_ORIGIN_FOLDER, originFolderId);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_folder);
    setSwipeBack();
    mOriginFolderId = getIntent().getLongExtra(EXTRA_ARG_KEY_ORIGIN_FOLDER, -1);
    mToolbar = findViewById(R.id.toolbar);
    mFolderListView = findViewById(R.id.folder_lv);
    noFolderRl = findViewById(R.id.no_folder_rl);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    mFolderAdapter = new SelectFolderAdapter(this);
    mFolderListView.setAdapter(mFolderAdapter);
    mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current data, so the id returned is that of the
        // folder shown in that row.
        MailFolder folder = (MailFolder) mFolderAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_SELECTED_FOLDER, folder.getId());
        setResult(RESULT_OK, data);
        finish();
      }
    });
    mAccountManager = AccountManager.getInstance(this);
    mMailMgr = MailManager.getInstance(this);
    mMailAccount = mMailMgr.getAccount(mAccountManager.getDefaultAccount());
    loadFolder();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void loadFolder() {
    // The false argument is passed on to MailManager.loadFolders as given; only onSuccess and
    // onFailure change the screen.
    mMailMgr.loadFolders(mMailAccount, false, new MailUpdateCallback<List<MailFolder>>() {
      
      @Override
      public void onUpdate(int progress) {
      }
      
      @Override
      public void onSuccess(final List<MailFolder> data) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Removing through the iterator avoids a ConcurrentModificationException; it changes
            // the list that MailManager handed over.
            Iterator<MailFolder> it = data.iterator();
            while(it.hasNext()){
                MailFolder folder = it.next();
                if(folder.getPath().equals("Notice")){
                    it.remove();
                }
            }

            mFolderAdapter.setDatas(data);
          }
        });
      }
      
      @Override
      public void onRefresh(List<MailFolder> data) {
      }
      
      @Override
      public void onFailure(String errorCode, final String errorMessage) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
              ToastUtil.showToast(SelectFolderActivity.this,errorMessage);
          }
        });
      }
    });
  }

  /**
   * Removes, in place, the origin folder and every outbox, then shows the list or the no-folder
   * view depending on what is left.
   */
  public void filterFolder(List<MailFolder> folders) {
    for (int i = 0; i < folders.size(); i++) {
      MailFolder folder = folders.get(i);
      // An origin id of -1 only matches a folder whose id is -1, so without the launch extra only
      // outbox folders are removed.
      if (folder.getId() == mOriginFolderId || (folder.getType()==MailFolder.Type.OUTBOX)) {
        folders.remove(i);
        // 删除当前folder元素后，循环变量自减
        i--;
      }
    }
    // An empty list after filtering hides the ListView and shows the no-folder layout; otherwise
    // the reverse.
    if(folders.size()==0){
      mFolderListView.setVisibility(View.GONE);
      noFolderRl.setVisibility(View.VISIBLE);
    }else{
      mFolderListView.setVisibility(View.VISIBLE);
      noFolderRl.setVisibility(View.GONE);
    }
  }
}
