/*
 * Shows the saved account list as a popup attached to an anchor, sized by the width and height
 * passed in. onCreate fills its ListView through a LoginPopAdapter over the same list object.
 * Picking a row hands the address to the callback and closes the popup. Deleting the last address
 * also closes it, and each dismissal reports through dissclick.
 */
package net.cynefen.ares.account.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lxj.xpopup.core.AttachPopupView;

import java.util.List;

import net.cynefen.ares.account.R;
import net.cynefen.ares.account.ui.adapter.LoginPopAdapter;

/**
 * 帐号列表弹框
 *
 */
public class LoginPop extends AttachPopupView {

    callBack callback;
    Context c;
    ListView listView;
    List<String> list;
    int Width, Height;
    /**
     * Only the five-argument constructor sets the list and callback that onCreate, onItemClick and
     * onDismiss rely on.
     */
    public LoginPop(Context context) {
        super(context);
        c = context;
    }

    public LoginPop(Context context, List<String> ai, int width, int height, callBack call) {
        super(context);
        c = context;
        list = ai;
        Width = width;
        Height = height;
        callback = call;
    }


    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        // The callback is notified before the base dismissal runs, so it hears about every close,
        // including both closes triggered inside this class.
        callback.dissclick();
        super.onDismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_login_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        listView = findViewById(R.id.popup);
        LoginPopAdapter adapter = new LoginPopAdapter(c, list, new LoginPopAdapter.callBack() {
            @Override
            public void onRemoveClick() {
                dismiss();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is looked up in the shared list, which already reflects any deletions
                // made through the adapter.
                callback.itemclick(view, list.get(i));
                dismiss();
            }
        });
    }

    @Override
    protected int getPopupWidth() {
        return Width;
    }

    @Override
    protected int getPopupHeight() {
        return Height;
    }

    //回调
    public interface callBack {
        //点击事件
        void itemclick(View view, String item);

        //消失事件
        void dissclick();
    }
}
