/*
 * A partial-shadow popup that either shows a load-finished notice or shows a deleted message with
 * an undo button. The delete itself is deferred to the listener. When the popup closes,
 * onDeleteClick fires unless undo was pressed during this showing, in which case onRebackClick has
 * already fired instead. The isRebacked flag is cleared after each dismissal.
 */
package net.cynefen.ares.mail.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.impl.PartShadowPopupView;

import net.cynefen.ares.mail.R;

public class MailListPopupMessage extends PartShadowPopupView {
    Button btn_pop_reback;
    private OnItemClickListener mOnItemClickListener;//撤销和删除的回调监听
    TextView tv_pop_title;
    /**
     * true shows only the notice; false shows the delete message with the undo button.
     */
    Boolean isShowSuccess = false;//判断需要展示的状态是删除还是撤回
    private boolean isRebacked = false;//本次展示是否已点击撤销
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public MailListPopupMessage(Context context) {
        super(context);
    }
    public MailListPopupMessage(Context context,Boolean isShowSuccess) {
        super(context);
        this.isShowSuccess=isShowSuccess;
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_mail_list_message;
    }
    public interface OnItemClickListener{
        void onDeleteClick();
        void onRebackClick();
    }
    @Override
    protected void onCreate() {
        super.onCreate();

        if (isShowSuccess){
            loadSuccess();
        }else {
            loadShowRecall();
        }
    }
    /**
     * Binds the views from the inflated layout, so it only works once onCreate has run; both load
     * methods call it.
     */
    private void initview(){
        btn_pop_reback = findViewById(R.id.btn_pop_reback);
        tv_pop_title = findViewById(R.id.tv_pop_title);
        btn_pop_reback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo is recorded only when a listener is set. The flag is set before dismiss so
                // that doAfterDismiss skips the delete callback.
                if (mOnItemClickListener!=null){
                    isRebacked = true;
                    mOnItemClickListener.onRebackClick();
                    dismiss();
                }
            }
        });

    }
    //仅展示提示信息，不显示撤销按钮
    public void loadSuccess(){
        initview();
        tv_pop_title.setText(R.string.mail_load_finish);
        btn_pop_reback.setVisibility(View.GONE);
    }

    //展示删除成功和撤销的按钮
    public void loadShowRecall(){
        initview();
        tv_pop_title.setText(R.string.mail_delete_rollback);
        btn_pop_reback.setVisibility(View.VISIBLE);
    }
    @Override
    protected void doAfterDismiss() {
        super.doAfterDismiss();
        // In notice mode the button is hidden, so with a listener set every dismissal reports
        // onDeleteClick.
        if (mOnItemClickListener!=null && !isRebacked){
            mOnItemClickListener.onDeleteClick();
        }
        // Reset so that the next showing starts without a recorded undo.
        isRebacked = false;
    }
}
