/*
 * Shows, for one sent message, each distinct recipient with its recall status, and lets the user
 * recall the message from those who can still have it withdrawn. initData reads the message uid
 * and the to, cc and bcc address lists from the launching intent, removes duplicate addresses and
 * asks MailProtocol for per-address status. The status response fills listdata and the adapter,
 * and the recall button is enabled only if the account supports recall and at least one row has
 * status "撤回". A click sends those addresses to recall_mail, whose response rewrites each row's
 * status and disables the button.
 */
package net.cynefen.ares.mail.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.ListviewDisk;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.http.mailwithdraw.MailProtocol;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailRecall;
import net.cynefen.ares.mail.ui.adapter.MailRecallAdapter;

import okhttp3.Call;
import okhttp3.Response;

public class MailRecallActivity extends BaseActivity implements View.OnClickListener {
    private MailRecallAdapter adapter;
    private RelativeLayout mBack;
    private Button mbtnmailrecall;
    private ListviewDisk mListto;
    /**
     * Top-level status response, keyed by recipient address; each value is itself a JSON string
     * holding that address's fields.
     */
    private Map<String, String> mapList;
    MailRecall mailRecall;
    private AccountManager mAccountManager = null;
    private Account mAccount = null;
    private List<MailAddress> list = null;
    /**
     * Rows backing the adapter, one per recipient, built in order from list; the status strings in
     * it decide both the button state and which addresses a recall sends.
     */
    private List<MailRecall> listdata = null;
    private List<String> listRecall = null;
    private String uid = "";
    /**
     * Comma-terminated list of recallable addresses, rebuilt both after the status response and on
     * each recall click.
     */
    private StringBuffer sb = null;
    /**
     * Read once in initData from the default account; when false the button stays disabled even if
     * some rows are recallable.
     */
    private boolean isMailRecall = false;
    private LinearLayout lin_recall_status = null;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_mail_recall;
    }

    @Override
    public void initView() {
        this.mBack = findViewById(R.id.back_btn_rl_recall);
        this.mBack.setOnClickListener(this);
        this.mListto = findViewById(R.id.lst_mailrecall_to);
        this.mbtnmailrecall = findViewById(R.id.btn_mailrecall);
        this.mbtnmailrecall.setOnClickListener(this);
        this.lin_recall_status = findViewById(R.id.lin_recall_status);
    }

    @Override
    public void initData() {
        this.listdata = new ArrayList();
        this.mAccountManager = AccountManager.getInstance(this);
        this.mAccount = this.mAccountManager.getDefaultAccount();
        // When the account lacks recall, the notice row is shown and the button is greyed and
        // disabled before any status arrives.
        this.isMailRecall = this.mAccount.getHas_mailrecall();
        if (!this.isMailRecall) {
            this.lin_recall_status.setVisibility(View.VISIBLE);
            this.mbtnmailrecall.setTextColor(Color.parseColor("#969696"));
            this.mbtnmailrecall.setEnabled(false);
        } else {
            this.lin_recall_status.setVisibility(View.GONE);
        }
        this.list = new ArrayList();
        this.mapList = new HashMap();
        // Expects a "Message" bundle carrying "uid" and three serializable MailAddress lists; a
        // missing bundle or list fails here.
        Bundle bundle = getIntent().getBundleExtra("Message");
        this.uid = bundle.getString("uid");
        this.list.addAll((List) bundle.getSerializable("list"));
        this.list.addAll((List) bundle.getSerializable("listcc"));
        this.list.addAll((List) bundle.getSerializable("listbcc"));
        getRemoveList(this.list);
        // Status is fetched only after deduplication, so each address gets at most one row.
        getstates(this.mAccount, this.uid, this.list);
    }

    /**
     * Deduplicates in place through a HashSet, so equality depends on MailAddress's equals and
     * hashCode, and the result follows set iteration order rather than the to, cc, bcc order.
     */
    private static void getRemoveList(List<MailAddress> list) {
        Set<MailAddress> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        for (MailAddress mailAddress : set) {
            if (!list.contains(mailAddress)) {
                list.add(mailAddress);
            }
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        StringBuffer keyaddr;
        int id = v.getId();
        if (id == R.id.back_btn_rl_recall) {
            finish();
        } else if (id == R.id.btn_mailrecall) {
            Boolean recall = false;
            int i = 0;
            // Finds whether any row still has status "撤回"; the loop breaks on the first match.
            while (true) {
                if (i >= this.listdata.size()) {
                    break;
                } else if (this.listdata.get(i).getStatus().equals("撤回")) {
                    recall = true;
                    break;
                } else {
                    recall = false;
                    i++;
                }
            }
            if (recall.booleanValue()) {
                this.sb = new StringBuffer("");
                // Builds "a,b," from the recallable rows; other rows append nothing.
                for (int j = 0; j < this.listdata.size(); j++) {
                    if (this.listdata.get(j).getStatus().equals("撤回")) {
                        keyaddr = this.sb;
                        keyaddr.append(this.listdata.get(j).getAddress()).append(",");
                    } else {
                        keyaddr = this.sb;
                        keyaddr.append("");
                    }
                }
                // An empty buffer means no addresses, so no request is sent; this also keeps
                // recall_mail's trailing-comma strip from running on an empty string.
                if (!this.sb.toString().equals("")) {
                    recall_mail(this.uid, this.sb.toString());
                }
            } else {
                // With nothing recallable, the button is disabled and the "无可撤回项" toast is shown.
                this.mbtnmailrecall.setTextColor(Color.parseColor("#969696"));
                this.mbtnmailrecall.setEnabled(false);
                ToastUtil.showToast(this, "无可撤回项");
            }
        }
    }

    public void getstates(Account account, final String uid, List<MailAddress> lst) {
        MailProtocol.getInstance(this).getMailstatus(account, uid, new VmailCallBack<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.getStackTrace();
                Log.e("onError", e.toString());
                // Callbacks may arrive off the main thread, so the toast is posted with
                // runOnUiThread.
                MailRecallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(MailRecallActivity.this, "获取状态失败");
                    }
                });
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    MailRecallActivity.this.mapList = JSONUtils.parseKeyAndValueToMap(response);
                    // Pairs the i-th recipient in list with its entry in mapList looked up by
                    // address, so the loop relies on the response holding one entry per recipient.
                    for (int i = 0; i < MailRecallActivity.this.mapList.size(); i++) {
                        MailRecallActivity.this.mailRecall = new MailRecall();
                        MailRecallActivity.this.mailRecall.setAddress(((MailAddress) MailRecallActivity.this.list.get(i)).getAddress());
                        MailRecallActivity.this.mailRecall.setName(((MailAddress) MailRecallActivity.this.list.get(i)).getName());
                        Map<String, String> addrmap = JSONUtils.parseKeyAndValueToMap((String) MailRecallActivity.this.mapList.get(((MailAddress) MailRecallActivity.this.list.get(i)).getAddress()));
                        // A can_recall of "1" marks the row recallable ("撤回"), "2" gives "撤回成功"
                        // and any other value gives "不支持撤回"; e.g. {"can_recall":"2"} shows the row
                        // as already recalled.
                        MailRecallActivity.this.mailRecall.setStatus(!addrmap.get("can_recall").equals("1") ? addrmap.get("can_recall").equals("2") ? "撤回成功" : "不支持撤回" : "撤回");
                        MailRecallActivity.this.listdata.add(MailRecallActivity.this.mailRecall);
                    }
                    MailRecallActivity.this.adapter = new MailRecallAdapter(MailRecallActivity.this, uid, MailRecallActivity.this.listdata);
                    MailRecallActivity.this.mListto.setAdapter(MailRecallActivity.this.adapter);
                    // Builds the same comma-terminated address buffer that onClick builds, here
                    // only to decide the initial button state.
                    MailRecallActivity.this.sb = new StringBuffer("");
                    for (int j = 0; j < MailRecallActivity.this.listdata.size(); j++) {
                        if (((MailRecall) MailRecallActivity.this.listdata.get(j)).getStatus().equals("撤回")) {
                            MailRecallActivity.this.sb.append(((MailRecall) MailRecallActivity.this.listdata.get(j)).getAddress()).append(",");
                        } else {
                            MailRecallActivity.this.sb.append("");
                        }
                    }
                    MailRecallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button turns blue and enabled only when the account supports
                            // recall and at least one address is recallable; otherwise it is
                            // greyed and disabled.
                            if (MailRecallActivity.this.isMailRecall && !MailRecallActivity.this.sb.toString().equals("")) {
                                MailRecallActivity.this.mbtnmailrecall.setTextColor(Color.parseColor("#4284d9"));
                                MailRecallActivity.this.mbtnmailrecall.setEnabled(true);
                                return;
                            }
                            MailRecallActivity.this.mbtnmailrecall.setTextColor(Color.parseColor("#969696"));
                            MailRecallActivity.this.mbtnmailrecall.setEnabled(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getstates response", e.getLocalizedMessage());
                    Log.e("getstates response", response);
                }
            }

            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Decodes the whole body as UTF-8; onResponse receives this string.
                String s = new String(response.body().bytes(), "utf-8");
                return s;
            }
        });
    }

    private void recall_mail(String uid, String splitReceiver) {
        // drop the trailing comma
        String str = splitReceiver.substring(0, splitReceiver.length() - 1);
        MailProtocol.getInstance(this).recallmail(this.mAccount, uid, str, new VmailCallBack<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                e.getStackTrace();
                MailRecallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(MailRecallActivity.this, "撤回失败");
                    }
                });
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("response", response);
                // The recall response maps each address to a result code. Here "1" means success
                // and "2" means not supported, unlike the status query, where "2" meant already
                // recalled.
                Map<String, String> splittemp = JSONUtils.parseKeyAndValueToMap(response);
                List<String> keylist = new ArrayList<>();
                for (String key : splittemp.keySet()) {
                    keylist.add(key);
                    Log.d("key value", key);
                }
                // Each row is compared with every returned address; rows the response does not
                // mention keep their previous status.
                for (int i = 0; i < MailRecallActivity.this.listdata.size(); i++) {
                    for (int j = 0; j < keylist.size(); j++) {
                        if (((MailRecall) MailRecallActivity.this.listdata.get(i)).getAddress().equals(keylist.get(j))) {
                            String keyaddr = splittemp.get(keylist.get(j));
                            if (keyaddr.equals("1")) {
                                ((MailRecall) MailRecallActivity.this.listdata.get(i)).setStatus("撤回成功");
                            } else if (keyaddr.equals("2")) {
                                ((MailRecall) MailRecallActivity.this.listdata.get(i)).setStatus("不支持撤回");
                            } else {
                                ((MailRecall) MailRecallActivity.this.listdata.get(i)).setStatus("撤回失败");
                            }
                        }
                    }
                }
                // Refreshes the list with the new statuses, and the button is disabled after any
                // response, so one recall per screen visit.
                MailRecallActivity.this.adapter.notifyDataSetChanged();
                MailRecallActivity.this.mbtnmailrecall.setTextColor(Color.parseColor("#969696"));
                MailRecallActivity.this.mbtnmailrecall.setEnabled(false);
            }

            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                String s = new String(response.body().bytes(), "utf-8");
                return s;
            }
        });
    }
}
