/*
 * Shows a mail account's folders as an indented, collapsible RecyclerView list and sends taps to
 * the mail manager. The full list is reordered once by getCollList: system folders, then numeric
 * names, then other names by US collation, then names with Chinese characters by pinyin.
 * updateVisibleFolders then copies the folders whose isVisible is true into mVisibleFolders, the
 * only list the RecyclerView reads. Row taps switch the current folder through
 * MailManager.onSwitch, icon taps on a folder with children expand or collapse it, and long
 * presses offer rename or delete, which on success ask FolderListFragment.sInstance to refresh.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tencent.mars.xlog.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.InputDialog;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {
  private Context mContext;
  private MailManager mMailManager;
  private MailAccount mMailAccount;

  /**
   * Every folder in sorted order, collapsed children included; unread count updates are applied
   * here, not to the visible list.
   */
  private List<MailFolder> mMailFolders;
  /**
   * The subset of mMailFolders actually bound to rows; adapter positions index this list, so it
   * must be rebuilt after any change to the full list or to a folder's open state.
   */
  private List<MailFolder> mVisibleFolders;
  /**
   * Indent per depth level, in pixels because setPadding takes pixels: a folder at depth 2 is
   * indented 100 px.
   */
  private int FOLDER_PADDING_LEFT = 50;


  /**
   * Reads the current account once. The passed list is reordered in place by getCollList and kept
   * as the same object, so caller and adapter share one list.
   */
  public FolderListAdapter(Context context, List<MailFolder> mailFolders) {
    mContext = context;
    mMailManager = MailManager.getInstance(mContext);
    mMailAccount = mMailManager.getCurrentAccount();
    mMailFolders = getCollList(mailFolders);
    mVisibleFolders = new ArrayList<>();
    updateVisibleFolders();

  }

  @NonNull
  @Override
  public FolderListAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_mail_folder_list, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
    final MailFolder mailFolder = mVisibleFolders.get(position);
    holder.mFolderName.setText(mailFolder.getName());
    // The icon follows the folder type; the NOTICE type also replaces the server name with a
    // localized label.
    switch (mailFolder.getType()) {
      case INBOX:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_inbox);
        break;
      case OUTBOX:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_outbox);
        break;
      case SENT:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_sent);
        break;
      case DRAFT:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_draft);
        break;
      case TRASH:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_trash);
        break;
      case SPAM:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_spam);
        break;
      case NOTICE:
        holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_spam);
        holder.mFolderName.setText(R.string.mc_notice_folder_name);
        break;
      default:
        // A folder of another type named exactly Notice is shown like the NOTICE type, with the
        // same icon and label.
        if (mailFolder.getName().equals("Notice")) {
          holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_spam);
          holder.mFolderName.setText(R.string.mc_notice_folder_name);
        } else {
          holder.mFolderIcon.setImageResource(R.mipmap.mc_icon_folder);
        }
        break;
    }

    // On a parent folder, an icon tap only expands or collapses it; on a leaf it behaves like a
    // row tap.
    holder.mIconWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mailFolder.hasChild()) {
          mailFolder.toggleOpenState();
          // Rebuilding the visible list is what makes the children appear or disappear; toggling
          // the state alone leaves the rows unchanged.
          updateVisibleFolders();
        } else {
          mMailManager.onSwitch(mMailManager.getCurrentAccount(), mailFolder, true);
        }
      }
    });

    // The badge is capped: 150 shows 99+, 5 shows 5, and zero hides it.
    long count = mailFolder.getUnreadCount();
    if (count > 0) {
      holder.mUnreadCount.setVisibility(View.VISIBLE);
      holder.mUnreadCount.setText(count > 99 ? "99+" : count + "");
    } else {
      holder.mUnreadCount.setVisibility(View.GONE);
    }


    // The current folder is matched by name, and a null current folder leaves every row
    // unhighlighted.
    if (mMailManager.getCurrentFolder() != null && mMailManager.getCurrentFolder().getName().equals(mailFolder.getName())) {
      holder.mFolderItem.setBackgroundColor(mContext.getResources().getColor(R.color.mc_folder_list_selected_item_bg));
    } else {
      holder.mFolderItem.setBackgroundColor(mContext.getResources().getColor(R.color.mc_folder_list_item_bg));
    }

    ((RelativeLayout) holder.mFolderItem.findViewById(R.id.folder_wrapper_layout)).setPadding(mailFolder.getDepth() * FOLDER_PADDING_LEFT, 0, 0, 0);
    holder.mFolderItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMailManager.onSwitch(mMailManager.getCurrentAccount(), mailFolder, true);
      }
    });
    // Only NORMAL folders that are not the open folder get the rename/delete menu; system folders
    // and the open folder get a toast instead. Returning true in every branch consumes the press,
    // so the row's click listener does not also fire.
    holder.mFolderItem.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (mailFolder.getType() != MailFolder.Type.NORMAL) {
          ToastUtil.showToast(mContext, R.string.have_no_option_system);
        } else if (mMailManager.getCurrentFolder() != null && mMailManager.getCurrentFolder().getName().equals(mailFolder.getName())) {
          ToastUtil.showToast(mContext, R.string.have_no_emailfolder_updata);
        } else {
          new XPopup.Builder(mContext).asCenterList(mContext.getString(R.string.option_on_folder, mailFolder.getName()), new String[]{mContext.getString(R.string.mc_mail_bottom_btn_rename), mContext.getString(R.string.mc_mail_bottom_btn_delete)},
            new OnSelectListener() {
              @Override
              public void onSelect(int position, String text) {
                // Position 0 is rename, following the order of the menu labels; any other position
                // is delete.
                if (position == 0) {

                  // The cast requires the adapter to be built with a FragmentActivity context.
                  new InputDialog.Builder((FragmentActivity) mContext)
                    .setTitle(mContext.getString(R.string.rename_on_folder, mailFolder.getName()))
                    .setcont(mContext.getString(R.string.create_folder_tip))
                    .setcontRedColor()
                    .setHint(R.string.mail_creat_folder)
                    .setConfirm(mContext.getString(R.string.sure))
                    .setCancel(mContext.getString(R.string.ac_cancel))
                    .setListener(new InputDialog.OnListener() {
                      @Override
                      public void onConfirm(Dialog dialog, String newFolderName) {
                        // Empty or null names are rejected with the hint toast before any request
                        // is made.
                        if (!"".equals(newFolderName) && newFolderName != null) {
                          // The server identifies the folder to rename by its old name.
                          mMailManager.renameFolder(mMailManager.getCurrentAccount(), mailFolder.getName(), newFolderName, new MailActionCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                              ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  // Runs on the UI thread because it touches the fragment and
                                  // shows a toast; the whole list is reloaded rather than patched
                                  // locally.
                                  FolderListFragment.sInstance.refresh(true);
                                  ToastUtil.showToast(mContext, R.string.mail_Folder_edit_suc);
                                }
                              });

                            }

                            @Override
                            public void onFailure(String error, String description) {
                              // The server's description is appended to the localized failure
                              // text.
                              ToastUtil.showToast(mContext, mContext.getString(R.string.mail_Folder_edit_ful) + description);
                            }
                          });
                        } else {
                          ToastUtil.showToast(mContext, R.string.mail_creat_folder);
                        }
                      }

                      @Override
                      public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                      }
                    })
                    .show();

                } else {
                  showDeleteFolderDialog(mailFolder);
                }
              }
            }).show();

        }


        return true;
      }
    });
  }

  /**
   * Asks for confirmation, then deletes the folder by name for the current account; its row
   * disappears only when the fragment refresh runs after success.
   */
  private void showDeleteFolderDialog(MailFolder mailFolder) {
    String title = mContext.getString(R.string.folder_del_title);
    String context = mContext.getString(R.string.folder_del_context);
    String confirmText = mContext.getString(R.string.mc_mail_bottom_btn_delete);
    String cancelText = mContext.getString(R.string.dialog_cancel);
    // Casting the context means the adapter must live in an Activity.
    DialogHelper.getInstance().showDialog((Activity) mContext, title, context,
      confirmText, cancelText, new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

          mMailManager.delectFolder(mMailManager.getCurrentAccount(), mailFolder.getName(), new MailActionCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
              ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                  FolderListFragment.sInstance.refresh(true);

                  ToastUtil.showToast(mContext, mContext.getString(R.string.folder_del_suc));
                }
              });

            }

            @Override
            public void onFailure(String error, String description) {
              ToastUtil.showToast(mContext, mContext.getString(R.string.folder_del_fail) + description);
              Log.e("showDeleteFolderDialog", description);
            }
          });

          // The dialog closes as soon as the request is sent, without waiting for the result; the
          // outcome is reported only by toast.
          dialog.dismiss();
        }
      }, new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          dialog.dismiss();
        }
      }
    );
  }

  @Override
  public int getItemCount() {
    return mVisibleFolders.size();
  }

  /**
   * Sets an absolute count on every folder with the given id, hidden ones included, and redraws
   * all rows.
   */
  public void updateFolderUnreadCount(long folderId, int count) {
    for (MailFolder folder : mMailFolders) {
      if (folder.getId() == folderId)
        folder.setUnreadCount(count);
    }
    notifyDataSetChanged();
  }

  /**
   * Adjusts by a signed delta and clamps at zero: a count of 3 with diff -5 becomes 0, not -2.
   */
  public void changeFolderUnreadCount(long folderId, int diff) {
    for (MailFolder folder : mMailFolders) {
      if (folder.getId() == folderId)
        folder.setUnreadCount(Math.max(folder.getUnreadCount() + diff, 0));
    }
    notifyDataSetChanged();
  }

  /**
   * Sums over all folders, collapsed ones included, so the total can exceed what the visible rows
   * show.
   */
  public int getTotalUnreadCount() {
    int count = 0;
    for (MailFolder folder : mMailFolders) {
      count += folder.getUnreadCount();
    }
    return count;
  }

  /**
   * Reorders the given list in place, adopts it, and rebuilds the visible rows.
   */
  public void setData(List<MailFolder> folders) {
    mMailFolders = getCollList(folders);
    updateVisibleFolders();
  }

  /**
   * Visible rows keep the order of mMailFolders. The list is cleared and refilled in place, so
   * notifyDataSetChanged is needed to redraw.
   */
  private void updateVisibleFolders() {
    if (mVisibleFolders == null) {
      mVisibleFolders = new ArrayList<>();
    }
    mVisibleFolders.clear();
    for (MailFolder folder : mMailFolders) {
      if (folder.isVisible()) {

        mVisibleFolders.add(folder);
      }
    }

    notifyDataSetChanged();
  }

  /**
   * The numeric check runs before the Chinese check, so 123 lands in the numeric group and any
   * name with at least one character in the matched range lands in the Chinese group. System and
   * numeric folders are not sorted and keep their input order.
   */
  private List<MailFolder> getCollList(List<MailFolder> folderList) {

    List<MailFolder> HasChineseList = new ArrayList<>();//包含中文字符的文件夹列表
    List<MailFolder> PureNumberList = new ArrayList<>();//纯数字文件夹列表
    List<MailFolder> PureEnglishList = new ArrayList<>();//其余（非数字、非中文）文件夹列表
    List<MailFolder> SystemList = new ArrayList<>();//系统文件夹列表

    for (MailFolder folder : folderList) {
      if (folder.getType() == MailFolder.Type.NORMAL) {
        if (StringUtils.isNumeric(folder.getName())) {//判断文件夹是不是纯数字
          PureNumberList.add(folder);
        } else if (isHasChinese(folder.getName())) {//判断文件夹是否包含中文字符
          HasChineseList.add(folder);
        } else {
          PureEnglishList.add(folder);
        }
      } else {
        SystemList.add(folder);
      }
    }

    // A Collator compares by locale rules rather than raw char codes, so apple sorts before
    // Banana, whereas String.compareTo would put Banana first because B has a lower code than a.
    final Collator collator = java.text.Collator.getInstance(Locale.US);//按英文排序规则对文件夹名字排序
    Collections.sort(PureEnglishList, new Comparator<MailFolder>() {
      @Override
      public int compare(MailFolder o1, MailFolder o2) {
        return collator.compare(o1.getName(), o2.getName());
      }
    });

    Collections.sort(HasChineseList, new Comparator<MailFolder>() {//根据汉语拼音对文件夹名字排序
      @Override
      public int compare(MailFolder o1, MailFolder o2) {
        // Pinyin is recomputed for both names on every comparison, and the concatenated readings
        // are then compared as plain strings.
        String str1 = convertToHanYuPinYinString(o1.getName());
        String str2 = convertToHanYuPinYinString(o2.getName());
        return str1.compareTo(str2);
      }
    });

    // The caller's list is emptied and refilled, so it must be mutable and ends up in the sorted
    // order; the group order system, numeric, other, Chinese is fixed here.
    folderList.clear();//清空原来的文件夹列表
    folderList.addAll(SystemList);
    folderList.addAll(PureNumberList);
    folderList.addAll(PureEnglishList);
    folderList.addAll(HasChineseList);

    return folderList;//返回排序好的文件夹列表


  }

  /**
   * Each character with pinyin readings is replaced by all the readings pinyin4j returns for it,
   * concatenated, so a character with several readings contributes several syllables. Characters
   * with no reading, such as Latin letters and digits, are copied unchanged.
   */
  private String convertToHanYuPinYinString(String str) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      String[] pinYin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i));//取得当前汉字的所有全拼
      if (pinYin != null && pinYin.length > 0) {
        for (String py : pinYin) {
          result.append(py);
        }
      } else {
        result.append(str.charAt(i));
      }
    }
    return result.toString();
  }

  /**
   * Returns true if at least one character falls in the range; the pattern is compiled on every
   * call.
   */
  public static boolean isHasChinese(String str) {//是否为 CJK字符，采用的是Unicode编码，不只有匹配中文
    Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
    Matcher matcher = pattern.matcher(str);
    if (matcher.find()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Holds the row views, looked up once per inflated row so binding does not search the layout
   * again.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public CardView mFolderItem;
    private RelativeLayout mIconWrapper;
    public ImageView mFolderIcon;
    public TextView mFolderName;
    public TextView mUnreadCount;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      mFolderItem = itemView.findViewById(R.id.card_folder_item);
      mFolderIcon = itemView.findViewById(R.id.image_folder_icon);
      mFolderName = itemView.findViewById(R.id.text_folder_name);
      mUnreadCount = itemView.findViewById(R.id.text_unread_count);
      mIconWrapper = itemView.findViewById(R.id.icon_wrapper_layout);
    }
  }
}
