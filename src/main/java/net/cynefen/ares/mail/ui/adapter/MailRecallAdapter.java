/*
 * Lists the recipients of a sent mail with their recall status and lets the user recall the
 * message for each recipient. Each MailRecall's status string decides how its row looks and
 * reacts. The plain recall status makes the status text a blue button that calls recall_mail; the
 * failure and not-supported statuses show an icon and open an explanation dialog on row tap; the
 * success status is plain gray text. recall_mail sends the request for the constructor's uid and
 * one address, writes the server's verdict back into that MailRecall, and redraws the list.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mars.xlog.Log;

import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.http.mailwithdraw.MailProtocol;
import net.cynefen.ares.mail.model.MailRecall;

import okhttp3.Call;
import okhttp3.Response;

public class MailRecallAdapter extends BaseAdapter {
    /**
     * Identifier of the mail being recalled, sent unchanged with every recall request.
     */
    private String uid;
    private Map<String, String> mapResult;
    private Context context;
    private AccountManager mAccountManager;
    /**
     * The default account is read once in the constructor and used for all recall requests.
     */
    private Account mAccount;
    /**
     * Backing list, kept by reference; recall results are written into its items in place.
     */
    private List<MailRecall> mapList;
    /**
     * These view fields are reassigned on every getView call and refer only to the most recently
     * built row.
     */
    private CircleImageView circle_img_head;
    private TextView tv_mailrecall_itemname;
    private TextView tv_mailrecall_itemaddress;
    private TextView tv_mailrecall_itemstatus;
    private ImageView im_mailrecall_itemstatus;
    private LinearLayout lin_mailrecall;

    public MailRecallAdapter(Context context, String uid, List<MailRecall> mapList) {
        this.context = context;
        this.uid = uid;
        this.mapList = mapList;
        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because rows carry no stable identifier.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // without listeners, colors or icon visibility left over from another status.
        View view = View.inflate(context, R.layout.mail_recall_item, null);
        tv_mailrecall_itemname = view.findViewById(R.id.tv_mailrecall_itemname);
        tv_mailrecall_itemaddress = view.findViewById(R.id.tv_mailrecall_itemaddress);
        tv_mailrecall_itemstatus = view.findViewById(R.id.tv_mailrecall_itemstatus);
        circle_img_head = view.findViewById(R.id.circle_img_head);
        im_mailrecall_itemstatus = view.findViewById(R.id.im_mailrecall_itemstatus);
        lin_mailrecall = view.findViewById(R.id.lin_mailrecall);
        circle_img_head.setImageDrawable(CircleImageView.createTextDrawable(mapList.get(position).getAddress(), mapList.get(position).getName()));
        tv_mailrecall_itemname.setText(mapList.get(position).getName());
        tv_mailrecall_itemaddress.setText(mapList.get(position).getAddress());
        tv_mailrecall_itemstatus.setText(mapList.get(position).getStatus());

        // Statuses are compared as exact strings; a status that matches none of the four branches
        // keeps the layout defaults.
        if (mapList.get(position).getStatus().equals("撤回")) {
            im_mailrecall_itemstatus.setVisibility(View.GONE);
            tv_mailrecall_itemstatus.setTextColor(context.getResources().getColor(R.color.ac_base_blue));
            tv_mailrecall_itemstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read from the list when tapped, using the position this row
                    // was built for.
                    recall_mail(uid, mapList.get(position).getAddress(), position);
                }
            });

        } else if (mapList.get(position).getStatus().equals("撤回失败")) {
            // Failure and not-supported rows show the icon and make the whole row open the same
            // explanation dialog; neither dialog button adds any action.
            im_mailrecall_itemstatus.setVisibility(View.VISIBLE);
            lin_mailrecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MessageDialog.Builder((FragmentActivity) context)
                            .setTitle("提示")
                            .setMessage("1.仅能撤回发往本系统的邮件。\n2.邮件若被对方删除，将不予撤回。\n")
                            .setConfirm("确定")
                            .setCancel("取消")
                            .setListener(new MessageDialog.OnListener() {

                                @Override
                                public void onConfirm(Dialog dialog) {

                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            }).show();
                }
            });
            tv_mailrecall_itemstatus.setTextColor(context.getResources().getColor(R.color.ac_font_color_gray));
        } else if (mapList.get(position).getStatus().equals("不支持撤回")) {
            im_mailrecall_itemstatus.setVisibility(View.VISIBLE);
            lin_mailrecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MessageDialog.Builder((FragmentActivity) context)
                            .setTitle("提示")
                            .setMessage("1.仅能撤回发往本系统的邮件。\n2.邮件若被对方删除，将不予撤回。\n")
                            .setConfirm("确定")
                            .setCancel("取消")
                            .setListener(new MessageDialog.OnListener() {

                                @Override
                                public void onConfirm(Dialog dialog) {

                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            }).show();
                }
            });
            tv_mailrecall_itemstatus.setTextColor(context.getResources().getColor(R.color.ac_font_color_gray));
        } else if (mapList.get(position).getStatus().equals("撤回成功")) {
            // A successful recall sets no listener, so the row no longer reacts to taps.
            im_mailrecall_itemstatus.setVisibility(View.GONE);
            tv_mailrecall_itemstatus.setTextColor(context.getResources().getColor(R.color.ac_font_color_gray));
        }
        return view;
    }

    /**
     * The raw UTF-8 response body is parsed into a map keyed by recipient address, and the value
     * for this row's address decides its new status.
     */
    private void recall_mail(String uid, String email, int position) {
        MailProtocol.getInstance(context).recallmail(mAccount, uid, email, new VmailCallBack<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Decodes the body explicitly as UTF-8 rather than using the response's declared
                // charset.
                return new String(response.body().bytes(), "utf-8");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport error only shows a toast and leaves the row's status as it was, so
                // the recall button stays available.
                super.onError(call, e, id);
                e.getStackTrace();
                ToastUtil.showToast(context, "撤回失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("response", response);
                Map<String, String> map = JSONUtils.parseKeyAndValueToMap(response);
                // Value 1 means success and 2 means not supported; any other value, including a
                // missing key, marks a failure. For example, a response mapping this address to 2
                // sets the not-supported status.
                if ("1".equals(map.get(mapList.get(position).getAddress()))) {
                    mapList.get(position).setStatus("撤回成功");
                } else if ("2".equals(map.get(mapList.get(position).getAddress()))) {
                    mapList.get(position).setStatus("不支持撤回");
                } else {
                    mapList.get(position).setStatus("撤回失败");
                }
                // Redraws every row, and this row is rebuilt with the listener and colors of its
                // new status.
                notifyDataSetChanged();

            }
        });
    }
}
